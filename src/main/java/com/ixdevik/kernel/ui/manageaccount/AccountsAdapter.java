/*
 * Shows linked accounts as RecyclerView rows, each with a logo or coloured initials, an optional
 * tenant line, a tick for the selected account and three click targets. A null entry in the list
 * becomes a loading row: the scroll listener appends that null to the same list object the popup
 * passed in, then posts a delayed task with the popup and both lists. Each bind wires the row to
 * SwitchAccountClickListener, RemoveAccountClickListener and AccountSelectClickListener. Those
 * listeners read the row list and the listener field back from this adapter, using the position
 * captured at bind time.
 */
package com.ixdevik.kernel.ui.manageaccount;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.internal.common.f_2;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.Version;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.ViewSizeHelper;

import java.util.List;
import java.util.Objects;

import avatar.AvatarUtils;
import branding.BrandingConfig;
import app.callbacks.MultiCallback;
import app.callbacks.DocumentEnrollmentCallback;

public final class AccountsAdapter extends RecyclerView.Adapter {

    /**
     * Shared by reference with the popup's shown list, so entries the scroll listener appends,
     * including the null loading marker, appear here without copying. getItemCount returns 0 when
     * it is null.
     */
    public final List<UserAccount> accounts;
    public final Context context;
    /**
     * Every click listener casts this to AccountRemovalListener, so another implementation fails
     * with a ClassCastException on tap. While it is null, row taps do nothing.
     */
    public AccountsAdapterListener listener;
    public int lastVisiblePosition;

    /**
     * Set on the first scroll that ends within four rows of the end. This class never sets it back
     * to false, so the load block runs again only after something else clears it.
     */
    public boolean loadingMore;

    /**
     * Holds the popup, the shown list and the full list as first, second and third. The popup sets
     * it after construction; a scroll before then skips loading but still sets loadingMore.
     */
    public DocumentEnrollmentCallback loadMoreListener;

    /**
     * Despite its name, the scroll listener stores the adapter's total item count here, not a
     * position.
     */
    public int firstVisiblePosition;

    public Bitmap currentBitmap;
    /**
     * Compared with equals against each row's linked account to decide which row gets the tick,
     * green border and selected divider.
     */
    public BIDLinkedAccount selectedAccount;
    /**
     * Shows each row's progress bar on bind. Rows whose account source matches the ATHENA version
     * name show it either way.
     */
    public boolean showProgress = false;


    @Override
    public int getItemViewType(int position) {
        // Null entries are the loading marker added by the scroll listener and map to type 1; real
        // accounts are type 0.
        return accounts.get(position) == null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields 0 or 1, so the trailing null return is not reached for this
        // list.
        if (viewType == 0) {
            View view = android.support.v4.media.a_2.b(parent, R.layout.item_manage_account, parent, false);
            return new AccountViewHolder(view, context);
        } else if (viewType == 1) {
            View view = android.support.v4.media.a_2.b(parent, R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int holderPosition) {
        if (holder instanceof AccountViewHolder) {
            final AccountViewHolder viewHolder = (AccountViewHolder) holder;
            // Overwritten on every bind, so it always holds the logo of the most recently bound
            // row; only this bind reads it.
            currentBitmap = accounts.get(holderPosition).getBitmap();
            if (showProgress) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
            }
            // A decoded tenant logo is used in place of initials. The card is visible in both
            // branches and is sized to 48 dp afterwards.
            if (currentBitmap != null) {
                viewHolder.logoCard.setVisibility(View.VISIBLE);
                viewHolder.initialsText.setVisibility(View.GONE);
                viewHolder.logoImage.setVisibility(View.VISIBLE);

                ViewSizeHelper.setSizeDp(viewHolder.logoImage, 48, 48);
                viewHolder.logoImage.setImageBitmap(currentBitmap);
            } else {
                ViewSizeHelper.setSizeDp(viewHolder.initialsText, 32, 32);
                viewHolder.logoCard.setVisibility(View.VISIBLE);
                viewHolder.logoImage.setVisibility(View.GONE);
                // The colour depends only on the row index, not the account. For example, row 2
                // always gets the colour for 2. SwitchAccountClickListener calls
                // AvatarUtils.getColor(index) with the same index, so the header tint matches the
                // row.
                String hexCode = AvatarUtils.getColor(holderPosition);

                viewHolder.initialsText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(hexCode)));
                viewHolder.initialsText.setVisibility(View.VISIBLE);
                viewHolder.initialsText.setText(AvatarUtils.getInitials(accounts.get(holderPosition).getBIDLinkedAccount().getUserId()));
            }
            ViewSizeHelper.setSizeDp(viewHolder.logoCard, 48, 48);
            viewHolder.divider.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getDividerGrey()));
            viewHolder.verticalLine.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getVerticalGreyLine()));
            viewHolder.selectedDivider.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getDividerGrey()));
            viewHolder.userNameText.setText(accounts.get(holderPosition).getBIDLinkedAccount().getUserId());

            // This branch makes the text visible. Otherwise the text is hidden, so a recycled
            // holder does not keep tenant info from an earlier bind.
            if (accounts.get(holderPosition).isDisplayTenantInfoForPersona()) {
                viewHolder.tenantInfoText.setVisibility(View.VISIBLE);
                // Example: tenant name Sales and community east give the line "Sales | east".
                String tenantInfo = accounts.get(holderPosition).getTenantName() + " | " + accounts.get(holderPosition).getBIDLinkedAccount().getOrigin().getCommunity();
                viewHolder.tenantInfoText.setText(tenantInfo);
            } else {
                viewHolder.tenantInfoText.setVisibility(View.GONE);
            }
            // Both visual states are set in full, so a recycled holder does not keep the tick or
            // border from its earlier row. AccountSelectClickListener later reads the tick's
            // visibility to tell the selected row apart.
            if (selectedAccount != null && accounts.get(holderPosition).getBIDLinkedAccount().equals(selectedAccount)) {
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                viewHolder.selectedIconBackground.setVisibility(View.VISIBLE);
                viewHolder.selectedDivider.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.INVISIBLE);
                viewHolder.cardLayout.setBackgroundResource(R.drawable.bg_white_with_green_border);
            } else {
                viewHolder.selectedIcon.setVisibility(View.GONE);
                viewHolder.selectedIconBackground.setVisibility(View.GONE);
                viewHolder.selectedDivider.setVisibility(View.INVISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.cardLayout.setBackgroundResource(0);
            }

            // The account may be null, which leaves source null. TextUtils.isEmpty then
            // short-circuits the check below before equalsIgnoreCase is called.
            BIDAccount bidAccount = accounts.get(holderPosition).getBIDLinkedAccount().getAccount();
            String source = null;
            if (bidAccount != null) {
                source = bidAccount.getSource();
            }
            // For ATHENA-sourced accounts, both action texts are disabled and the progress bar is
            // shown while the SDK fetches the password policy. The holder is handed to the
            // callback.
            if (!TextUtils.isEmpty(source) && source.equalsIgnoreCase(Version.ATHENA.getVersionName())) {
                viewHolder.resetPasswordText.setEnabled(false);
                viewHolder.removeAccountText.setEnabled(false);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                BlockIDSDK blockIDSDK = BlockIDSDK.getInstance();
                blockIDSDK.getPasswordPolicy(accounts.get(holderPosition).getBIDLinkedAccount(), new MultiCallback(viewHolder,10));
            } else {

                viewHolder.resetPasswordText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
            }

            // Each listener keeps holderPosition as given to this bind. A rebind replaces all
            // three, so they follow the holder's current row.
            viewHolder.itemView.setOnClickListener(new SwitchAccountClickListener(this, holderPosition));
            // Note the pairing: the reset-password text gets RemoveAccountClickListener and the
            // remove-account text gets AccountSelectClickListener.
            viewHolder.resetPasswordText.setOnClickListener(new RemoveAccountClickListener(this, holderPosition));
            viewHolder.removeAccountText.setOnClickListener(new AccountSelectClickListener(this, viewHolder, holderPosition));
        }
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager, because it is cast here and used
     * inside the scroll listener. setHasFixedSize tells the view that item changes do not change
     * its own size.
     */
    public AccountsAdapter(final Context context, RecyclerView recyclerView, List<UserAccount> userAccountList, BIDLinkedAccount selectedBIDLinkedAccount) {
        this.context = context;
        this.accounts = userAccountList;
        this.selectedAccount = selectedBIDLinkedAccount;


        final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Objects.requireNonNull(manager);
                // The total row count includes a loading row. Example: 3 rows with the last
                // visible at index 2 give 3 <= 6, so the first scroll that passes the flag check
                // tries to load.
                firstVisiblePosition = manager.getItemCount();
                lastVisiblePosition = manager.findLastVisibleItemPosition();

                // Close to the end of the list: append a loading row and load the next accounts after a short delay
                if (!loadingMore && firstVisiblePosition <= lastVisiblePosition + 4) {
                    DocumentEnrollmentCallback callback = loadMoreListener;
                    if (callback != null) {
                        ManageAccountsPopup popup = (ManageAccountsPopup) callback.first;
                        List<UserAccount> shownAccounts = (List<UserAccount>) callback.second;
                        List<UserAccount> allAccounts = (List<UserAccount>) callback.third;
                        // Only runs when the full list has more accounts than are shown. The null
                        // goes onto the shared list and is announced at its last index, so a
                        // loading row appears there. Example: 3 shown of 5 puts a null at index 3.
                        if (shownAccounts.size() < allAccounts.size()) {
                            shownAccounts.add(null);
                            RecyclerView.Adapter popupAdapter = popup.adapter;
                            int loadingIndex = shownAccounts.size() - 1;
                            popupAdapter.notifyItemInserted(loadingIndex);
                            // The task is posted to the main looper 100 ms later, carrying the
                            // popup and both lists.
                            new Handler(Looper.getMainLooper()).postDelayed(new f_2(popup, shownAccounts, allAccounts, 1), 100L);
                        }
                    }
                    loadingMore = true;
                }
            }
        });

    }

    /**
     * Of the classes in this package, only AccountSelectClickListener calls onAccountAction. It
     * passes the linked account, the row index, a logo, the tenant name and the display flag.
     */
    public interface AccountsAdapterListener {
        void onAccountAction(BIDLinkedAccount account, int index, Bitmap bitmap, String text, boolean flag);
    }

    /**
     * Needs no binding, because onBindViewHolder only acts on AccountViewHolder.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View v) {
            super(v);
        }
    }

    public static final class AccountViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout cardLayout;
        public final AppCompatImageView logoImage;
        public final View selectedDivider;
        public final AppCompatTextView userNameText;
        public final AppCompatTextView tenantInfoText;
        public final AppCompatTextView removeAccountText;
        public final AppCompatTextView resetPasswordText;
        public final AppCompatImageView selectedIcon;
        public final AppCompatImageView selectedIconBackground;
        public final View divider;
        public final View verticalLine;
        public final CardView logoCard;
        public final AppCompatTextView initialsText;
        public final ProgressBar progressBar;


        /**
         * Looks up each child view once and applies branding colours and asset fonts that do not
         * change per row. A Typeface is created from assets for every holder. resetPasswordText
         * gets its colour at bind time instead.
         */
        public AccountViewHolder(View view, Context context) {
            super(view);
            this.cardLayout = view.findViewById(R.id.layout_card);
            this.logoImage = view.findViewById(R.id.iv_logo_background);
            this.selectedDivider = view.findViewById(R.id.view_divider_selected);
            this.userNameText = view.findViewById(R.id.txt_user_name);
            this.userNameText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
            Typeface type = Typeface.createFromAsset(context.getAssets(),  BrandingConfig.instance.fonts.getSemiBold());
            this.userNameText.setTypeface(type);
            this.tenantInfoText = view.findViewById(R.id.txt_tenant_info);
            this.tenantInfoText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
            type = Typeface.createFromAsset(context.getAssets(),  BrandingConfig.instance.fonts.getRegular());
            this.tenantInfoText.setTypeface(type);
            this.removeAccountText = view.findViewById(R.id.txt_remove_account);
            this.removeAccountText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
            type = Typeface.createFromAsset(context.getAssets(),  BrandingConfig.instance.fonts.getSemiBold());
            this.removeAccountText.setTypeface(type);
            this.resetPasswordText = view.findViewById(R.id.txt_reset_password);
            type = Typeface.createFromAsset(context.getAssets(),  BrandingConfig.instance.fonts.getSemiBold());
            this.resetPasswordText.setTypeface(type);
            this.selectedIcon = view.findViewById(R.id.iv_selected);
            this.selectedIconBackground = view.findViewById(R.id.iv_selected_bg);
            this.divider = view.findViewById(R.id.view_divider);
            this.verticalLine = view.findViewById(R.id.view_line);
            this.logoCard = view.findViewById(R.id.card_view_logo);
            this.initialsText = view.findViewById(R.id.txt_user_initials);
            AssetManager assets = context.getAssets();
            s0_2.g(BrandingConfig.instance.fonts, assets, this.initialsText);
            this.initialsText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

            this.progressBar = view.findViewById(R.id.view_progress_bar);
        }
    }
}
