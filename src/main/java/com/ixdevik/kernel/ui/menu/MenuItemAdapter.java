/*
 * Turns a list of MenuItem pairs, each a drawable resource id and a string resource id, into rows
 * inflated from row_menu_item, one row per entry. MenuViewHolder applies branding colours and the
 * regular font once for each created row, and onBindViewHolder sets title, icon, click handler and
 * divider for each position. The list is held by reference, so changes made by its owner reach the
 * screen only after the adapter is notified.
 */
package com.ixdevik.kernel.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.kernel.blockid.R;

import java.util.List;

import branding.BrandingConfig;
import app.otp.ui.NavigationClickListener;
import theme.ThemeApplier;

/**
 * Extends the raw Adapter type, so holders arrive as RecyclerView.ViewHolder and onBindViewHolder
 * must cast them to MenuViewHolder.
 */
public final class MenuItemAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final List<MenuItem> items;
    public final ItemClickListener listener;

    public MenuItemAdapter(final Context context, final List<MenuItem> items, final ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, and the parent is still
        // passed so the row's layout params resolve against it.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_menu_item, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        // A null list reports zero rows, so no bind is ever requested for it.
        return (items != null) ? items.size() : 0;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
        // Title and icon are resolved from their resource ids on every bind. Passing a null theme
        // to getDrawable loads the drawable without theme attributes.
        menuViewHolder.titleText.setText(context.getResources().getString(items.get(position).itemTitle));
        menuViewHolder.iconImage.setImageDrawable(context.getResources().getDrawable(items.get(position).itemIcon, null));
        // The handler captures this adapter and the position as of this bind, so a row that later
        // moves keeps the old position until it is bound again.
        menuViewHolder.itemLayout.setOnClickListener(new NavigationClickListener(this, position, 1));
        // Every row but the last is set visible. The last row's divider is set gone.
        menuViewHolder.divider.setVisibility(position < items.size() - 1 ? View.VISIBLE : View.GONE);
    }

    @Keep
    public static class MenuItem {
        public final int itemIcon;
        public final int itemTitle;

        public MenuItem(int itemIcon, int itemTitle) {
            this.itemIcon = itemIcon;
            this.itemTitle = itemTitle;
        }
    }

    /**
     * It is an inner class so it can reach the adapter's context for the font asset. Styling runs
     * once for each created view, not on every bind.
     */
    public final class MenuViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView titleText;
        public final AppCompatImageView iconImage;
        public final ConstraintLayout itemLayout;
        public final View divider;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = (AppCompatTextView) itemView.findViewById(R.id.txt_menu_item_label);
            ThemeApplier.applyColors(BrandingConfig.instance.colors, titleText);
            titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.instance.fonts.getRegular()));
            iconImage = (AppCompatImageView) itemView.findViewById(R.id.img_menu_item_icon);
            itemLayout = (ConstraintLayout) itemView.findViewById(R.id.constraint_menu_item);
            divider = (View) itemView.findViewById(R.id.menu_item_divider);
            divider.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getHorizontalGreyLine()));
        }
    }

    /**
     * Declares no methods. MenuActivity implements it and passes itself to the constructor, which
     * stores it as listener.
     */
    public interface ItemClickListener {
    }
}
