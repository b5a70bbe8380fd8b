/*
 * Feeds the consent screen's RecyclerView from a list of ConsentScreenViews. Each item's view type
 * picks one of four row layouts: two names with their values, a live ID photo with a caption, a
 * document with its type, number and front and back images, or a VC map. getItemViewType and
 * onBindViewHolder both read the item's own type, so the holder cast in bind matches what
 * onCreateViewHolder built. VC rows get a nested VcInfoAdapter that starts with one entry, plus a
 * ToggleInfoClickListener that swaps it between that entry and the full map. Holders are inner
 * classes that style their text from the branding theme through the adapter's context.
 */
package app.consent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.userconsent.ConsentScreenViews;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import branding.BrandingConfig;

public final class ConsentScreenAdapter extends RecyclerView.Adapter {
  /**
   * Rows in display order, and position indexes this list directly. The list is held by reference,
   * so changes to it show up only after the usual RecyclerView notify calls.
   */
  public final List<ConsentScreenViews> consentItems;

  /**
   * Used for density, string resources, font assets and the nested VC adapter; inflation uses the
   * parent's context instead.
   */
  public final Context context;

  /** Last toggle state written by a VC row; each ToggleInfoClickListener keeps its own state. */
  public boolean expanded;

  public ConsentScreenAdapter(Context hostContext, List<ConsentScreenViews> items) {
    this.consentItems = items;
    this.context = hostContext;
  }

  /**
   * Type 0 inflates the name row, 1 the live ID row, 2 the document row and 3 the VC row.
   * attachToRoot is false because RecyclerView attaches the view itself.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;

    switch(viewType) {
      case 0:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_consent_scr_name, parent, false);
        return new NameViewHolder(view);
      case 1:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_consent_scr_live_id, parent, false);
        return new LiveIdViewHolder(view);
      case 2:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_consent_scr_doc, parent, false);
        return new DocViewHolder(view);
      case 3:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_consent_scr_vc, parent, false);
        return new VcViewHolder(view);
    }

   return  null;
  }


  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The switch reads the item's type again rather than holder.getItemViewType(), so the casts
    // below rely on getItemViewType mapping each type to itself.
    switch(consentItems.get(position).getViewType()){
      case 0:

        NameViewHolder nvh = (NameViewHolder)holder;
        String nLabel = consentItems.get(position).getLabelName();
        String nLabelVal = consentItems.get(position).getLabelNameVal();
        String nLabel2 = consentItems.get(position).getLabelName2();
        String nLabel2Val = consentItems.get(position).getLabelNameVal2();

        // Each text view is made visible and filled only when its string is non-empty; an empty or
        // null string leaves the view's visibility and text as they already were.
        if(!TextUtils.isEmpty(nLabelVal)) {
          nvh.nameValueText.setVisibility(View.VISIBLE);
          nvh.nameValueText.setText(nLabelVal);
        }

        if(!TextUtils.isEmpty(nLabel)) {
          nvh.nameText.setVisibility(View.VISIBLE);
          nvh.nameText.setText(nLabel);
        }

        if(!TextUtils.isEmpty(nLabel2Val)){
          nvh.nameValueSecondText.setVisibility(View.VISIBLE);
          nvh.nameValueSecondText.setText(nLabel2Val);
        }

        if(!TextUtils.isEmpty(nLabel2)){

          // Separate the second name from a visible first value by 16dp
          if(nvh.nameValueText.getVisibility() == View.VISIBLE) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)nvh.nameSecondText.getLayoutParams();
            // Converts dp to pixels: at density 2.75, 16 * 2.75 = 44, so topMargin is 44 px; the
            // int cast drops any fraction.
            float density = this.context.getResources().getDisplayMetrics().density;
            params.topMargin = (int)(16.0f * density);
            nvh.nameSecondText.setLayoutParams(params);
          }

          nvh.nameSecondText.setVisibility(View.VISIBLE);
          nvh.nameSecondText.setText(nLabel2);
        }
        break;

      case 1:

        LiveIdViewHolder lvh = (LiveIdViewHolder)holder;
        Bitmap liveIdBitmap = consentItems.get(position).getLiveIDBitmap();
        String liveIdLabel = consentItems.get(position).getLiveIDLabel();

        // A null bitmap or an empty caption keeps whatever the recycled view showed before; unlike
        // the other rows, these views' visibility is never changed.
        if(liveIdBitmap != null)
          lvh.liveIdImage.setImageBitmap(liveIdBitmap);

        if(!TextUtils.isEmpty(liveIdLabel))
          lvh.liveIdText.setText(liveIdLabel);

        break;
      case 2:

        DocViewHolder dvh = (DocViewHolder)holder;

        String docLabel = consentItems.get(position).getLabelDocType();
        String docLabelVal = consentItems.get(position).getLabelDocNumber();
        String docImgLabel = consentItems.get(position).getLabelDocImg();
        Bitmap docFrontImg = consentItems.get(position).getDocFrontImg();
        Bitmap docBackImg = consentItems.get(position).getDocBackImg();

        // Type label, number and image caption follow the name row's rule: each is shown only when
        // non-empty.
        if(!TextUtils.isEmpty(docLabel)) {
          dvh.docIdText.setVisibility(View.VISIBLE);
          dvh.docIdText.setText(docLabel);
        }

        if(!TextUtils.isEmpty(docLabelVal)) {
          dvh.docIdValueText.setVisibility(View.VISIBLE);
          dvh.docIdValueText.setText(docLabelVal);
        }

        if(!TextUtils.isEmpty(docImgLabel)) {
          dvh.docImgText.setVisibility(View.VISIBLE);
          dvh.docImgText.setText(docImgLabel);
        }

        // Each image is shown only when its bitmap is non-null, so a document with only a front
        // image leaves the back view's visibility untouched.
        if(docFrontImg != null){
          dvh.docFrontImage.setVisibility(View.VISIBLE);
          dvh.docFrontImage.setImageBitmap(docFrontImg);
        }

        if(docBackImg != null){
          dvh.docBackImage.setVisibility(View.VISIBLE);
          dvh.docBackImage.setImageBitmap(docBackImg);
        }

        break;

      case 3:

        VcViewHolder vvh = (VcViewHolder)holder;

        Map<String, String> vcInfo = consentItems.get(position).getVcInfo();

        // A null or empty VC map skips the whole block: the layout and list keep their visibility
        // and no toggle listener is attached.
        if(vcInfo != null && !vcInfo.isEmpty()) {

          vvh.vcLayout.setVisibility(View.VISIBLE);
          vvh.vcRecyclerView.setVisibility(View.VISIBLE);

          // Collapsed state shows only the first entry
          Map<String, String> subInfo = new HashMap<>();
          // The key is the first in vcInfo's iteration order, which depends on the map type the
          // item supplies; ToggleInfoClickListener later reuses this same key when collapsing.
          String key = vcInfo.keySet().iterator().next();
          subInfo.put(key, vcInfo.get(key));

          // A new inner adapter and layout manager are built on every bind, so the toggle state
          // in expanded and the label are reset to collapsed to match the one-entry list.
          expanded = false;
          vvh.moreInfoText.setText(this.context.getString(R.string.label_more_info));
          VcInfoAdapter adapter = new VcInfoAdapter(this.context, subInfo);
          RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false);

          vvh.vcRecyclerView.setLayoutManager(layoutManager);
          vvh.vcRecyclerView.setAdapter(adapter);

          // The listener gets both the full map and the one-entry subInfo so it can swap the
          // nested adapter between them; for a three-entry map, clicks alternate between one row
          // and three.
          vvh.moreInfoText.setOnClickListener(new ToggleInfoClickListener(vvh, adapter, vcInfo, subInfo, key));
        }
    }
  }

  /**
   * Types 0 to 3 map to themselves and any other value gives -1.
   */
  @Override
  public int getItemViewType(int position) {

    switch(consentItems.get(position).getViewType()){
      case 0:
        return 0;
      case 1:
        return 1;
      case 2:
        return 2;
      case 3:
        return 3;
      default:
        return -1;
    }
  }


  @Override
  public int getItemCount() {
    return consentItems.size();
  }


  /**
   * Inner class, so the constructor can reach the adapter's context for font assets. Name labels
   * use the Secondary3 colour and values use Secondary2. Color.parseColor throws
   * IllegalArgumentException if a branding colour string cannot be parsed.
   */
  public final class NameViewHolder extends RecyclerView.ViewHolder {

    public final AppCompatTextView nameText;
    public final AppCompatTextView nameValueText;
    public final AppCompatTextView nameSecondText;
    public final AppCompatTextView nameValueSecondText;

    public NameViewHolder(View itemView){

      super(itemView);

      nameText = itemView.findViewById(R.id.txt_name);
      nameText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary3()));
      // Typeface.createFromAsset runs once per text view each time a holder is created, reading
      // the semi-bold font path from the branding theme.
      nameText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.theme.fonts.getSemiBold()));

      nameValueText = itemView.findViewById(R.id.txt_name_val);
      nameValueText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary2()));
      nameValueText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.theme.fonts.getSemiBold()));

      nameSecondText = itemView.findViewById(R.id.txt_name2);
      nameSecondText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary3()));
      nameSecondText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.theme.fonts.getSemiBold()));

      nameValueSecondText = itemView.findViewById(R.id.txt_name_val2);
      nameValueSecondText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary2()));
      nameValueSecondText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.theme.fonts.getSemiBold()));
    }
  }

  /**
   * Only the caption is styled here; the image view stays as the layout defines it until bind sets
   * a bitmap.
   */
  public final class LiveIdViewHolder extends RecyclerView.ViewHolder {

    public final AppCompatTextView liveIdText;
    public final AppCompatImageView liveIdImage;

    public LiveIdViewHolder(View itemView){

      super(itemView);

      liveIdText = itemView.findViewById(R.id.txt_liveid);
      liveIdText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary3()));
      liveIdText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.theme.fonts.getSemiBold()));

      liveIdImage = itemView.findViewById(R.id.img_liveid);
    }

  }

  /**
   * Labels use Secondary3 and the number uses Secondary2, matching the label and value split of
   * the name row.
   */
  public final class DocViewHolder extends RecyclerView.ViewHolder {

    public final AppCompatTextView docIdText;
    public final AppCompatTextView docIdValueText;
    public final AppCompatTextView docImgText;
    public final AppCompatImageView docFrontImage;
    public final AppCompatImageView docBackImage;

    public DocViewHolder(View itemView){

      super(itemView);

      docIdText = itemView.findViewById(R.id.txt_doc_id);
      docIdText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary3()));
      docIdText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.theme.fonts.getSemiBold()));

      docIdValueText = itemView.findViewById(R.id.txt_doc_id_val);
      docIdValueText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary2()));
      docIdValueText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.theme.fonts.getSemiBold()));

      docImgText = itemView.findViewById(R.id.txt_doc_img);
      docImgText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary3()));
      docImgText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.theme.fonts.getSemiBold()));

      docFrontImage = itemView.findViewById(R.id.img_doc_front_img);
      docBackImage = itemView.findViewById(R.id.img_doc_back_img);
    }
  }

  public final class VcViewHolder extends RecyclerView.ViewHolder {

    public final ConstraintLayout vcLayout;
    public final RecyclerView vcRecyclerView;
    public final AppCompatTextView moreInfoText;

    // Owning adapter, used by the more/less toggle
    final ConsentScreenAdapter adapter;

    public VcViewHolder(View itemView) {

      super(itemView);

      // Holds the enclosing adapter so the toggle listener can reach its context.
      adapter = ConsentScreenAdapter.this;

      vcLayout = itemView.findViewById(R.id.layout_vc_parent);

      vcRecyclerView = itemView.findViewById(R.id.rv_vc);

      moreInfoText = itemView.findViewById(R.id.txt_more_info);
      // The label starts as the more info string; bind sets the same text again whenever a
      // non-empty VC map is bound.
      moreInfoText.setText(ConsentScreenAdapter.this.context.getString(R.string.label_more_info));
      x0_2.h(BrandingConfig.theme.fonts, ConsentScreenAdapter.this.context.getAssets(), this.moreInfoText);
      moreInfoText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getMisc10()));
    }
  }
}
