/*
 * Shows a document's details as label and value rows in a RecyclerView, backed by a list of
 * DetailItem pairs. onCreateViewHolder builds an ItemViewHolder that applies the branding colors
 * and the regular font once per row view. onBindViewHolder then fills both texts by position and
 * decides whether that row's divider is shown.
 */
package com.ixdevik.kernel.ui.document.documentDetails;

import theme.ThemeApplier;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.kernel.blockid.R;

import java.util.List;

import branding.BrandingConfig;

public final class DocumentDetailItemAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final List<DetailItem> items;

    public DocumentDetailItemAdapter(Context context, List<DetailItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        // A null list is treated as empty, so the adapter then shows no rows.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used; every row uses the item_document_details layout and the same
        // holder type.
        return new ItemViewHolder(
                android.support.v4.media.a_2.b(parent, R.layout.item_document_details, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // With three items, positions 0 and 1 get a visible divider and position 2 gets GONE. Both
        // branches set the visibility because holders are reused, so a holder last bound to the
        // final row would otherwise keep its divider hidden in a middle row.
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.labelView.setText(items.get(position).itemLabel);
        holder.valueView.setText(items.get(position).itemValue);
        // Only items before the last one show a divider
        if (position < items.size() - 1)
            holder.dividerView.setVisibility(View.VISIBLE);
        else
            holder.dividerView.setVisibility(View.GONE);
    }

    /**
     * An inner class rather than a static one so it can reach the adapter's context to load fonts
     * from assets. Styling happens once per created view, not on each bind.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView labelView;
        public final AppCompatTextView valueView;
        public final View dividerView;

        public ItemViewHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.txt_detail_item_label);
            labelView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getNatural05()));
            labelView.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.instance.fonts.getRegular()));

            valueView = view.findViewById(R.id.txt_detail_item_value);
            ThemeApplier.applyColors(BrandingConfig.instance.colors, valueView);
            valueView.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.instance.fonts.getRegular()));

            ConstraintLayout layout = view.findViewById(R.id.constraint_detail_item);
            dividerView = view.findViewById(R.id.detail_item_divider);
            dividerView.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getHorizontalGreyLine()));
        }
    }

    @Keep
    public static class DetailItem {
        public final String itemLabel;
        public final String itemValue;

        public DetailItem(String itemLabel, String itemValue) {
            this.itemLabel = itemLabel;
            this.itemValue = itemValue;
        }
    }
}
