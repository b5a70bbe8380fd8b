/*
 * Lists identity assets in a RecyclerView, each row with an icon, a name, a status icon and an
 * optional success icon. onBindViewHolder marks the passport and driver's license rows as pending
 * when their flags in SharedPrefsHelper are set, swapping in an info icon and a pending arrow. Row
 * taps go through IdentityClickListener and status-icon taps through NavigationClickListener. Both
 * cast the listener to MyIdentityActivity and hand it the whole list and the tapped position.
 */
package app.otp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import branding.BrandingConfig;
import model.AssetItem;

import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import java.util.List;

public final class AssetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<AssetItem> assets;
    public final Context context;
    public final AssetActionListener listener;
    /**
     * Read on every bind through isPassportPending and isDriversLicensePending, so a changed flag
     * shows up when rows are next rebound.
     */
    public final SharedPrefsHelper featureFlags = SharedPrefsHelper.instance;

    public interface AssetActionListener {
        /**
         * The boolean is false for a tap on the row and true for a tap on the status icon.
         */
        void onAssetClicked(List<AssetItem> list, int position, boolean z);
    }

    public static final class AssetViewHolder extends RecyclerView.ViewHolder {
        public final ImageView assetIcon;
        public final TextView nameText;
        public final ImageView enrollmentStatusIcon;
        public final ImageView successIcon;
        public final ConstraintLayout rowLayout;

        /**
         * Fonts load from MainApplication's assets, not from the adapter's context.
         */
        public AssetViewHolder(View view) {
            super(view);
            this.assetIcon = (ImageView) view.findViewById(R.id.img_asset_icon);
            this.nameText = (TextView) view.findViewById(R.id.txt_asset_name);
            this.nameText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
            this.nameText.setTypeface(Typeface.createFromAsset(MainApplication.instance.getAssets(), BrandingConfig.instance.fonts.getRegular()));
            this.enrollmentStatusIcon = (ImageView) view.findViewById(R.id.img_enrollment_status);
            this.successIcon = (ImageView) view.findViewById(R.id.img_asset_success_icon);
            this.rowLayout = (ConstraintLayout) view.findViewById(R.id.constraint_asset_row);
        }
    }

    public AssetAdapter(Context context, List<AssetItem> list, AssetActionListener assetActionListener) {
        this.context = context;
        this.listener = assetActionListener;
        this.assets = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AssetViewHolder(android.support.v4.media.a_2.b(viewGroup, R.layout.row_bio_assets, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        AssetViewHolder viewHolder2 = (AssetViewHolder) viewHolder;
        AssetItem item = this.assets.get(position);
        
        // A success bitmap takes precedence over the pending info icon. With neither, the icon is
        // INVISIBLE, so it still reserves its space in the row.
        if (item.successIcon != null) {
            viewHolder2.successIcon.setVisibility(View.VISIBLE);
            viewHolder2.successIcon.setImageBitmap(item.successIcon);
        } else if (isPassportPending(item) || isDriversLicensePending(item)) {
            viewHolder2.successIcon.setVisibility(View.VISIBLE);
            viewHolder2.successIcon.setImageResource(R.drawable.ic_info);
        } else {
            viewHolder2.successIcon.setVisibility(View.INVISIBLE);
        }

        viewHolder2.assetIcon.setImageBitmap(item.icon);
        viewHolder2.nameText.setText(item.name);
        
        // A pending passport or driver's license shows the pending arrow even if the item has its
        // own status icon.
        if (isPassportPending(item) || isDriversLicensePending(item)) {
            viewHolder2.enrollmentStatusIcon.setImageResource(R.drawable.ic_pending_arrow);
        } else {
            viewHolder2.enrollmentStatusIcon.setImageBitmap(item.statusIcon);
        }

        // Both listeners capture the position from this bind.
        viewHolder2.rowLayout.setOnClickListener(new IdentityClickListener(this, position));
        viewHolder2.enrollmentStatusIcon.setOnClickListener(new NavigationClickListener(this, position, 0));
    }

    public final boolean isDriversLicensePending(AssetItem assetItem) {
        // Matches by display name against the localized label, so the item's name must equal that
        // string exactly; every other item is never pending.
        if (!TextUtils.equals(assetItem.name, this.context.getResources().getString(R.string.label_drivers_license))) {
            return false;
        }
        return this.featureFlags.getBoolean("IS_DLC_VERIFICATION_PENDING");
    }

    public final boolean isPassportPending(AssetItem assetItem) {
        if (!TextUtils.equals(assetItem.name, this.context.getResources().getString(R.string.label_passport))) {
            return false;
        }
        return this.featureFlags.getBoolean("IS_PPC_VERIFICATION_PENDING");
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null, because its size is read directly on
        // each call.
        return this.assets.size();
    }
}
