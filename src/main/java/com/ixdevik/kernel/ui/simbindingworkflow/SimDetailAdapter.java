/*
 * Binds a list of SimDetail entries to selectable cards in a RecyclerView. Each bind labels the
 * card with its SIM number and carrier and shows or hides the selection marks from the entry's
 * selected flag. It also attaches a SimItemClickListener for that position, which flips the flags
 * in the same shared list and asks the adapter to rebind. A list holding only the "no SIM
 * detected" entry is drawn as a disabled card without a SIM number.
 */
package com.ixdevik.kernel.ui.simbindingworkflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.simCardHelper.SimDetail;

import java.util.List;

import branding.BrandingConfig;

public final class SimDetailAdapter extends RecyclerView.Adapter<SimDetailAdapter.ViewHolder> {
    public final Context context;
    /**
     * Only stored here; SimItemClickListener casts it to SimSelectionActivity to reach the send
     * button.
     */
    public final Listener listener;
    /**
     * Shared with the caller and changed in place by SimItemClickListener, so selection lives in
     * these objects rather than in the views.
     */
    public final List<SimDetail> simDetails;

    public SimDetailAdapter(Context context, Listener listener, List<SimDetail> simDetails) {
        this.context = context;
        this.listener = listener;
        this.simDetails = simDetails;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sim_detail_layout, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        SimDetail simDetail = simDetails.get(position);

        // Placeholder case: the carrier name holds the localized no-SIM label and the card is
        // disabled so it cannot be chosen.
        if (simDetails.size() == 1 && simDetail.carrierName.equals(context.getString(R.string.label_no_sim_detected))) {
            holder.cardView.setEnabled(false);
            holder.carrierLabel.setText(simDetail.carrierName);
        } else {
            // Positions are zero-based, so position 0 shows "SIM 1" followed by " : " and the
            // carrier name.
            holder.simLabel.setText("SIM " + (position + 1));
            holder.cardView.setEnabled(true);
            holder.carrierLabel.setText(" : " + simDetail.carrierName);
        }

        boolean selected = simDetails.get(position).selected;
        holder.cardView.setActivated(selected);
        if (selected) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.selectedBackground.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.selectedBackground.setVisibility(View.GONE);
            // The white background is set only on the unselected path; the selected look comes
            // from the activated state and the two extra image views.
            holder.cardView.setCardBackgroundColor(context.getColor(com.ixdevik.blockid.sdk.R.color.white));
        }

        // A fresh listener per bind captures this position, so a click refers to the row as it was
        // last bound.
        holder.cardView.setOnClickListener(new SimItemClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return simDetails.size();
    }

    /**
     * Marker type with no methods; the object passed in is expected by SimItemClickListener to be
     * a SimSelectionActivity.
     */
    public interface Listener {
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView simLabel;
        public final TextView carrierLabel;
        public final CardView cardView;
        public final ImageView selectedBackground;
        public final ImageView selectedIcon;

        public ViewHolder(View view) {
            super(view);
            this.simLabel = view.findViewById(R.id.simText);
            this.simLabel.setTextColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));
            // Reads the font through the enclosing adapter's context, so a ViewHolder can only be
            // created from an adapter instance.
            this.simLabel.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.current.fonts.getRegular()));

            this.carrierLabel = view.findViewById(R.id.carrierText);
            this.carrierLabel.setTextColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));
            this.carrierLabel.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.current.fonts.getRegular()));

            this.cardView = view.findViewById(R.id.simcard_layout);
            this.selectedBackground = view.findViewById(R.id.iv_selected_bg);
            this.selectedIcon = view.findViewById(R.id.iv_selected);

            this.cardView.setBackgroundResource(R.drawable.sim_rounded_layout);
        }
    }
}
