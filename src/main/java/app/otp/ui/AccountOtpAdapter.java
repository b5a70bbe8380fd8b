/*
 * Shows user accounts in a RecyclerView, each row styled from BrandingConfig and showing the
 * account's current one-time code beside a Lottie countdown. onBindViewHolder fills a row, starts
 * the countdown through startOtpTimer and attaches AccountToggleClickListener and
 * CopyOtpClickListener. When a countdown ends, TimerAnimationListener calls startOtpTimer again
 * and rebinds the selected row so its code refreshes. Those listeners read and change this
 * adapter's selectedPosition and listener fields.
 */
package app.otp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;
import androidx.recyclerview.widget.RecyclerView;

import branding.BrandingConfig;
import com.airbnb.lottie.RenderMode;

import com.airbnb.lottie.LottieAnimationView;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.totp.TOTP;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.manageaccount.UserAccount;

import java.util.List;

public final class AccountOtpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<UserAccount> accounts;
    public final Context context;
    /**
     * Null until a caller assigns it, and both click handlers do nothing while it is null.
     * CopyOtpClickListener casts it to AccountOTPActivity.OtpAccountCallback, so it must be that
     * type once copying is used.
     */
    public AccountSelectionListener listener;
    /**
     * Index of the one row whose code container is expanded on bind, so starting at 0 expands the
     * first row. AccountToggleClickListener moves it and then notifies both the old and the new
     * row.
     */
    public int selectedPosition = 0;

    public interface AccountSelectionListener {
        void onAccountSelected(UserAccount account, int position);
    }

    public static final class AccountViewHolder extends RecyclerView.ViewHolder {
        public final LottieAnimationView timerView;
        public final AppCompatTextView userNameText;
        public final AppCompatTextView tenantInfoText;
        public final View dividerView;
        public final AppCompatTextView otpText;
        public final AppCompatImageView moreButton;
        public final AppCompatImageView copyButton;
        public final ConstraintLayout otpContainer;

        /**
         * Every subview is looked up once, and branding colors and fonts are applied here rather
         * than on each bind; the context supplies the assets the fonts load from.
         */
        public AccountViewHolder(View view, Context context) {
            super(view);
            this.timerView = (LottieAnimationView) view.findViewById(R.id.timer_bg);
            this.userNameText = (AppCompatTextView) view.findViewById(R.id.txt_user_name);
            this.userNameText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
            this.userNameText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.instance.fonts.getSemiBold()));
            this.tenantInfoText = (AppCompatTextView) view.findViewById(R.id.txt_tenant_info);
            this.tenantInfoText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
            this.tenantInfoText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.instance.fonts.getRegular()));
            this.dividerView = view.findViewById(R.id.view_divider);
            // The passcode label is styled here but not kept in a field, and onBindViewHolder
            // never touches it.
            AppCompatTextView passcodeText = (AppCompatTextView) view.findViewById(R.id.txt_passcode);
            x0_2.h(BrandingConfig.instance.fonts, context.getAssets(), passcodeText);
            passcodeText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
            this.otpText = (AppCompatTextView) view.findViewById(R.id.txt_account_otp);
            x0_2.h(BrandingConfig.instance.fonts, context.getAssets(), this.otpText);
            this.otpText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary1()));
            this.otpText.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.instance.fonts.getBold()));
            this.moreButton = (AppCompatImageView) view.findViewById(R.id.iv_more);
            this.copyButton = (AppCompatImageView) view.findViewById(R.id.iv_copy);
            this.otpContainer = (ConstraintLayout) view.findViewById(R.id.layout_account_otp);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AccountViewHolder(android.support.v4.media.a_2.b(viewGroup, R.layout.item_account_otp_user, viewGroup, false), this.context);
    }

    @Override
    @SuppressLint("RecyclerView")
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AccountViewHolder accountViewHolder = (AccountViewHolder) viewHolder;
        UserAccount userAccount = this.accounts.get(position);
        BIDLinkedAccount linkedAccount = userAccount.getBIDLinkedAccount();
        // The countdown restarts on every bind, including rebinds caused by TimerAnimationListener
        // and by selection changes.
        startOtpTimer(linkedAccount, accountViewHolder.timerView);
        // An account with no account object or no TOTP shows an empty string here, and that empty
        // string is also what the copy button copies.
        String otp = (linkedAccount.getAccount() == null || linkedAccount.getAccount().getAccountOTP() == null) ? "" : linkedAccount.getAccount().getAccountOTP().getOTP();
        accountViewHolder.otpText.setText(otp);
        accountViewHolder.dividerView.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getDividerGrey()));
        if (userAccount.isDisplayTenantInfoForPersona()) {
            accountViewHolder.tenantInfoText.setVisibility(View.VISIBLE);
            // For tenant name T and origin community C this reads "T | C".
            accountViewHolder.tenantInfoText.setText(userAccount.getTenantName() + " | " + linkedAccount.getOrigin().getCommunity());
        } else {
            accountViewHolder.tenantInfoText.setText("");
            accountViewHolder.tenantInfoText.setVisibility(View.GONE);
        }
        accountViewHolder.userNameText.setText(linkedAccount.getAccount().getUsername());
        // Visibility is set on every bind so a recycled view follows the current selection.
        if (position == this.selectedPosition) {
            accountViewHolder.otpContainer.setVisibility(View.VISIBLE);
            accountViewHolder.dividerView.setVisibility(View.VISIBLE);
        } else {
            accountViewHolder.otpContainer.setVisibility(View.GONE);
            accountViewHolder.dividerView.setVisibility(View.INVISIBLE);
        }
        // The listener captures the position and holder from this bind, so a tap acts on the
        // position the row had when it was last bound.
        accountViewHolder.moreButton.setOnClickListener(new AccountToggleClickListener(this, position, accountViewHolder));
        // The code is captured as a fixed string now; when the timer rebinds the row, it gets a
        // new listener holding the new code.
        accountViewHolder.copyButton.setOnClickListener(new CopyOtpClickListener(this, otp));
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty instead of throwing.
        return this.accounts == null ? 0 : this.accounts.size();
    }

    public AccountOtpAdapter(Context context, List<UserAccount> list) {
        this.context = context;
        this.accounts = list;
    }

    /**
     * Sets the animation's start point from the TOTP's remaining seconds, registers a
     * TimerAnimationListener that calls this method again when the animation ends, and plays it.
     * Returns the current code, or null when the account or its TOTP is null; in that case the
     * animation is left untouched. onBindViewHolder ignores the returned value.
     */
    public final String startOtpTimer(BIDLinkedAccount account, LottieAnimationView timerView) {
        if (account != null) {
            TOTP accountOTP = account.getAccount().getAccountOTP();
            if (accountOTP != null) {
                // With 12 seconds left, progress is (30 - 12) * 10 / 300 = 0.6; with 30 or more
                // seconds left, progress starts at 0.
                long remainingSecs = accountOTP.getRemainingSecs();
                timerView.setRenderMode(RenderMode.AUTOMATIC);
                // Start the timer animation at the share of the 30-second period already elapsed
                timerView.setProgress((int) remainingSecs < 30 ? (30L - remainingSecs) * 10L / 300.0f : 0.0f);
                timerView.addAnimatorListener(new TimerAnimationListener(this, account, timerView));
                timerView.playAnimation();
                return accountOTP.getOTP();
            }
        }
        return null;
    }
}
