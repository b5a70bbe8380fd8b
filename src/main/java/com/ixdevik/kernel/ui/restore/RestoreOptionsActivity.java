package com.ixdevik.kernel.ui.restore;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.x0_2;

import theme.ThemeApplier;


import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ActionClickListener;
import com.ixdevik.kernel.ui.applicationhome.subviews.DialogClickListener;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import config.ConfigHolder;

import app.callbacks.RestoreEnabledCallback;

import app.push.BaseActivity;
import app.push.TenantConfig;


import branding.BrandingConfig;


import app.dialogs.CardClickListener;

/**
 * Lists the restore options. Every card, the header, the info text and the back button start
 * hidden behind a spinner. They stay hidden until the SDK answers whether wallet restore is
 * enabled and showOptions reveals them.
 */
public class RestoreOptionsActivity extends BaseActivity {

    public ConfigHolder configHolder;
    public AppCompatImageView backButton;
    public AppCompatTextView headerText;
    public AppCompatTextView pleaseWaitText;
    public AppCompatTextView restoreAccountInfoText;
    public AppCompatTextView recoverWalletTitle, recoverWalletInfo;
    public AppCompatTextView restoreWalletAndAccountsTitle, restoreWalletAndAccountsInfo;
    public AppCompatTextView selfieRecoverTitle, selfieRecoverInfo;
    public CardView recoverWalletCard;
    public CardView restoreWalletAndAccountsCard;
    public CardView selfieRecoverCard;
    public ProgressBar progressBar;
    public static final int defaultFlag = 0;
    public int attemptCount = 0;
    public long lastClickTime = 0L;

    /**
     * Handles the back press by resetting the SDK and showing the unregistered state.
     */
    @Override
    public final void onBackPressed() {
        // super.onBackPressed is never called. A back press always hands off to
        // resetAndShowUnregistered instead of simply closing this screen.
        resetAndShowUnregistered(ResetSDKMessages.BACK_PRESS_RESTORE_OPTION_SCR.getMessage());
    }

    /**
     * Initializes the activity and sets up the user interface.
     * <p>
     * This method is called when the activity is first created. It sets the content view, initializes UI components,
     * applies theming and branding from {@link BrandingConfig}, and configures click listeners for user interaction.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_restore_options);

        // Initialize the back button and set a click listener to handle navigation.
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new ActionClickListener(this, 5));
        // Hidden so the user cannot leave through this button while the enabled check is pending.
        // showOptions makes it visible.
        backButton.setVisibility(View.GONE);

        // Retrieve the "Please wait" TextView and apply custom theme settings.
        pleaseWaitText = findViewById(R.id.txt_please_wait);
        pleaseWaitText.setTextColor(Color.parseColor(BrandingConfig.theme.colors
                                                                         .getBlack()));
        // Typeface.createFromAsset throws a RuntimeException if the font path from the branding
        // config cannot be loaded from assets.
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts
                                                                                             .getRegular()));

        // Retrieve the progress bar element and apply custom theme settings.
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.theme.colors
                                                                                                         .getPrimary1())));

        // Retrieve the header text element and apply custom theme settings.
        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_restore_acc));
        s0_2.g(BrandingConfig.theme.fonts,
                          getAssets(), headerText);
        ThemeApplier.apply(BrandingConfig.theme.colors, headerText);
        // Kept hidden until showOptions.
        headerText.setVisibility(View.GONE);

        // Retrieve the restore account info text element and apply custom theme settings.
        restoreAccountInfoText = findViewById(R.id.txt_info_restore_account);
        restoreAccountInfoText.setText(getString(R.string.label_if_you_are_registered_with_brand));
        x0_2.h(BrandingConfig.theme.fonts,
                          getAssets(), restoreAccountInfoText);
        ThemeApplier.apply(BrandingConfig.theme.colors, restoreAccountInfoText);
        restoreAccountInfoText.setVisibility(View.GONE);

        // Retrieve the "Recover Wallet" title and info TextViews, and apply custom theme settings.
        recoverWalletTitle = findViewById(R.id.txt_title_recover_wallet);
        s0_2.g(BrandingConfig.theme.fonts,
                          getAssets(), recoverWalletTitle);
        recoverWalletTitle.setTextColor(Color.parseColor(BrandingConfig.theme.colors
                                                                             .getPrimary3()));

        recoverWalletInfo = findViewById(R.id.txt_info_recover_wallet);
        x0_2.h(BrandingConfig.theme.fonts,
                          getAssets(), recoverWalletInfo);
        recoverWalletInfo.setTextColor(Color.parseColor(BrandingConfig.theme.colors
                                                                            .getPrimary3()));

        // Retrieve the "Restore Wallet and Accounts" title and info TextViews, and apply custom theme settings.
        restoreWalletAndAccountsTitle = findViewById(R.id.txt_title_restore_wallet_and_accounts);
        s0_2.g(BrandingConfig.theme.fonts,
                          getAssets(), restoreWalletAndAccountsTitle);
        restoreWalletAndAccountsTitle.setTextColor(Color.parseColor(BrandingConfig.theme.colors
                                                                                        .getPrimary3()));

        restoreWalletAndAccountsInfo = findViewById(R.id.txt_info_restore_wallet_and_accounts);
        x0_2.h(BrandingConfig.theme.fonts,
                          getAssets(), restoreWalletAndAccountsInfo);
        restoreWalletAndAccountsInfo.setTextColor(Color.parseColor(BrandingConfig.theme.colors
                                                                                       .getPrimary3()));

        // Retrieve the "Selfie Recover Wallet" title and info TextViews, and apply custom theme settings.
        selfieRecoverTitle = findViewById(R.id.txt_title_recover_wallet_selfie);
        s0_2.g(BrandingConfig.theme.fonts,
                          getAssets(), selfieRecoverTitle);
        selfieRecoverTitle.setTextColor(Color.parseColor(BrandingConfig.theme.colors
                                                                             .getPrimary3()));

        selfieRecoverInfo = findViewById(R.id.txt_info_recover_wallet_selfie);
        x0_2.h(BrandingConfig.theme.fonts,
                          getAssets(), selfieRecoverInfo);
        selfieRecoverInfo.setTextColor(Color.parseColor(BrandingConfig.theme.colors
                                                                            .getPrimary3()));

        // Retrieve the recover wallet card layout, set a click listener, and set its visibility to GONE.
        recoverWalletCard = findViewById(R.id.layout_recover_wallet);
        recoverWalletCard.setOnClickListener(new ActivityClickListener(this, 3));
        // The listener is attached now, but the card cannot be tapped until showOptions makes it
        // visible.
        recoverWalletCard.setVisibility(View.GONE);

        // Set a click listener for the restore wallet and accounts card layout.
        restoreWalletAndAccountsCard = findViewById(R.id.layout_recover_wallet_and_accounts);
        restoreWalletAndAccountsCard.setOnClickListener(new ActivityClickListener(this, 4));
        restoreWalletAndAccountsCard.setVisibility(View.GONE);

        // Set a click listener for the secure area view.
        View mainView = findViewById(R.id.vw_secure_area);
        mainView.setOnClickListener(new DialogClickListener(this, 1));

        // Retrieve the selfie recover wallet card layout, set a click listener, and set its visibility to GONE.
        selfieRecoverCard = findViewById(R.id.layout_recover_wallet_with_selfie);
        selfieRecoverCard.setOnClickListener(new CardClickListener(this, 3));
        // Shown later only if showOptions is called with shouldShowSelfieRestore true.
        selfieRecoverCard.setVisibility(View.GONE);

        // Initially show the progress bar and "please wait" text.
        progressBar.setVisibility(View.VISIBLE);
        // Stays visible until showOptions hides it. If no SDK callback reaches showOptions, the
        // screen remains on this spinner.
        pleaseWaitText.setVisibility(View.VISIBLE);

        // Check if the restore wallet feature is enabled by calling the appropriate SDK method based on whether
        // the default tenant is used.
        if(MainApplication.useDefaultTenant) {
            // The default tenant is checked by its DNS value, otherwise by the app tenant's API
            // value. Each path uses a different callback.
            BlockIDSDK.getInstance()
                      .isRestoreWalletEnabled(TenantConfig.tenant.getDns(), new RestoreEnabledCallback(this, 11));
        } else {
            BlockIDSDK.getInstance()
                      .isRestoreWalletEnabled(MainApplication.instance.tenant.getApi(), new RestoreEnabledCallback(this, 8));
        }
    }

    /**
     * Touches views, so it must run on the main thread. It is static and takes the activity
     * explicitly.
     */
    public static void showOptions(final RestoreOptionsActivity restoreOptionsActivity, final boolean shouldShowSelfieRestore) {

        // The spinner is hidden first, then the options are shown.
        restoreOptionsActivity.progressBar.setVisibility(View.GONE);
        restoreOptionsActivity.pleaseWaitText .setVisibility(View.GONE);

        // When false, the selfie card is left as it is rather than hidden; it starts hidden from
        // onCreate.
        if(shouldShowSelfieRestore) {
            restoreOptionsActivity.selfieRecoverCard .setVisibility(View.VISIBLE);
        }

        // Both of these cards are shown regardless of the flag.
        restoreOptionsActivity.recoverWalletCard .setVisibility(View.VISIBLE);
        restoreOptionsActivity.restoreWalletAndAccountsCard .setVisibility(View.VISIBLE);
        restoreOptionsActivity.backButton .setVisibility(View.VISIBLE);
        restoreOptionsActivity.headerText.setVisibility(View.VISIBLE);
        restoreOptionsActivity.restoreAccountInfoText .setVisibility(View.VISIBLE);
    }
}
