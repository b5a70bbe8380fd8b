/*
 * Shows an array of address strings as a RecyclerView list, one item_ssn_address row per entry.
 * getItemCount and onBindViewHolder both read the held array directly, so its length sets the row
 * count. Each view holder styles its text view once, when it is created, with the branding color
 * and regular font. Binding a row then only changes its text.
 */
package enrollment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.kernel.blockid.R;

import branding.BrandingConfig;

/**
 * Lists the addresses found for the verified SSN, one text row each.
 */
public final class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.AddressViewHolder> {

    public final String[] addresses;

    public AddressListAdapter(String[] addresses) {
        this.addresses = addresses;
    }

    @NonNull
    @Override
    public final AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // the layout params.
        return new AddressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ssn_address, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
        // position runs from 0 to addresses.length - 1, since RecyclerView only asks for positions
        // below getItemCount.
        holder.addressText.setText(addresses[position]);
    }

    @Override
    public final int getItemCount() {
        return addresses.length;
    }

    public static final class AddressViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView addressText;

        public AddressViewHolder(View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.txt_address);
            // Color.parseColor throws IllegalArgumentException if the branding value is not a
            // color string such as "#000000".
            addressText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));
            // A new typeface is created from the asset for each holder; it is not cached here.
            addressText.setTypeface(Typeface.createFromAsset(itemView.getContext().getAssets(), BrandingConfig.instance.fonts.getRegular()));
        }
    }
}
