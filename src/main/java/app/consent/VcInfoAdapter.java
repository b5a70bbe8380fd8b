/*
 * Lists the key and value pairs of a VC map, one row per entry, with the key as the title and the
 * value as the text. Rows follow the map's iteration order, and keys named doe are reformatted as
 * dates. ToggleInfoClickListener replaces the public info field and calls notifyDataSetChanged to
 * switch between one entry and all of them.
 */
package app.consent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.kernel.blockid.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import branding.BrandingConfig;

public final class VcInfoAdapter extends RecyclerView.Adapter {
  public Map<String, String> info;
  public final Context context;

  public VcInfoAdapter(Context context, Map<String, String> info) {
    this.info = info;
    this.context = context;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_consent_scr_vc,parent,false);
    return new VcInfoViewHolder(view);
  }

  @Override
  public int getItemCount() {
    // A null map counts as zero rows rather than failing.
    return info != null ? info.size() : 0;
  }

  @SuppressLint("RecyclerView")
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    VcInfoViewHolder infoViewHolder = (VcInfoViewHolder)holder;

    // The key at a position is found by copying the key set to an array on each bind, so rows stay
    // in the map's iteration order.
    String key = (String)info.keySet().toArray()[position];
    String value = info.get(key);

    infoViewHolder.titleText.setText(key);

    // Expiry dates arrive as yyyyMMdd and are shown as yyyy-MM-dd
    if (key.equalsIgnoreCase("doe")){
      // The doe check ignores case; "20301231" parses with the English pattern and prints as
      // "2030-12-31" in the default locale.
      try {

        SimpleDateFormat dateParser = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

        java.util.Date dateStr = dateParser.parse(value);

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        if(dateStr != null) {
          value = dateFormatter.format(dateStr.getTime());
        }
      }

      catch (Exception ignored){

      }

      // Any exception, including a ParseException or one from a null value, leaves value as
      // received, so the raw string is shown.
      infoViewHolder.valueText.setText(value);

    } else {
      infoViewHolder.valueText.setText(value);
    }
  }

  public final class VcInfoViewHolder extends RecyclerView.ViewHolder {

    public final AppCompatTextView titleText;
    public final AppCompatTextView valueText;

    public VcInfoViewHolder(View itemView){

      super(itemView);

      titleText = itemView.findViewById(R.id.txt_vc_title);
      titleText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary3()));
      titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.theme.fonts.getSemiBold()));

      valueText = itemView.findViewById(R.id.txt_vc_val);
      valueText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary2()));
      valueText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.theme.fonts.getSemiBold()));
    }
  }
}
