/*
 * Introduces reading a passport's RFID chip and routes the user on from there. onCreate finds and
 * styles each view with the branding colors and fonts, and registers this activity as the click
 * listener for learn more, skip, scan, cancel and settings. onResume picks one of two layouts from
 * the device's NFC state, so coming back from the system NFC settings refreshes the screen.
 * onClick opens the info pager, starts scanning, asks the user to confirm cancelling, or opens NFC
 * settings. Back presses are ignored while the progress bar is visible.
 */
package com.ixdevik.kernel.ui.passport;

import theme.ThemeApplier;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import app.push.BaseActivity;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.DialogDismissListener;
import com.ixdevik.kernel.utils.ErrorDialog;

import eventlog.EventLogger;

import resources.ResourceHelper;

import passport.DismissDialogListener;

import branding.BrandingConfig;

public class EPassportChipActivity extends BaseActivity implements android.view.View.OnClickListener
{
    public static final int DEFAULT_VALUE = 0;

    /**
     * Made visible by onResume when the device has no NFC adapter or NFC is switched off.
     */
    public ConstraintLayout nfcDisabledLayout;
    /**
     * Made visible by onResume only when an NFC adapter exists and is enabled.
     */
    public ConstraintLayout nfcEnabledLayout;
    public AppCompatTextView titleText;
    public AppCompatTextView optionalText;
    public AppCompatButton scanButton;
    public AppCompatTextView scanPromptText;
    public AppCompatTextView learnMoreText;
    public AppCompatTextView skipText;
    public AppCompatTextView actionRequiredText;
    public AppCompatTextView nfcDisableText;
    public AppCompatTextView goToSettingsText;
    public AppCompatButton cancelButton;
    public AppCompatButton settingsButton;
    public ProgressBar progressBar;
    public AppCompatTextView pleaseWaitText;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_passport_chip_scan);
        // Each Color.parseColor call in this method throws IllegalArgumentException if its
        // branding value is not a parsable color. Each findViewById result is used without a null
        // check, so the layout must contain every one of these ids.
        final ConstraintLayout parentLayout = findViewById(R.id.layout_parent);
        parentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary4()));
        nfcDisabledLayout = findViewById(R.id.layout_nfc_disable);
        nfcEnabledLayout = findViewById(R.id.layout_nfc_enable);

        titleText = findViewById(R.id.txt_e_passport_chip_title);
        s0_2.g(BrandingConfig.theme.fonts, getAssets(), titleText);
        titleText.setTextColor(Color.parseColor((BrandingConfig.theme.colors.getPrimary3())));

        optionalText = findViewById(R.id.txt_optional);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), optionalText);
        optionalText.setTextColor(Color.parseColor((BrandingConfig.theme.colors.getWarmGrey())));

        scanPromptText = findViewById(R.id.txt_scan_e_passport);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), scanPromptText);
        scanPromptText.setTextColor(Color.parseColor((BrandingConfig.theme.colors.getPrimary3())));

        learnMoreText = findViewById(R.id.txt_learn_more);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), learnMoreText);
        learnMoreText.setTextColor(Color.parseColor((BrandingConfig.theme.colors.getError4())));
        learnMoreText.setOnClickListener(this);

        String underline = getString(R.string.label_learn_more);
        SpannableString string = new SpannableString(underline);
        // The span runs from index 0 to the string's length, so the whole label is underlined. For
        // a 10-character label it covers indices 0 to 10.
        string.setSpan(new UnderlineSpan(), 0, underline.length(), 0);
        learnMoreText.setText(string);

        skipText = findViewById(R.id.txt_skip);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), skipText);
        ThemeApplier.applyTheme(BrandingConfig.theme.colors, skipText);
        skipText.setOnClickListener(this);

        scanButton = findViewById(R.id.btn_scan);
        SdkHelpers.applyBoldFont(BrandingConfig.theme.fonts, getAssets(), scanButton);
        android.support.v4.media.a_2.j(BrandingConfig.theme.colors, scanButton);
        scanButton.setOnClickListener(this);

        actionRequiredText = findViewById(R.id.txt_action_required);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), actionRequiredText);
        actionRequiredText.setTextColor(Color.parseColor((BrandingConfig.theme.colors.getDullOrange())));

        nfcDisableText = findViewById(R.id.txt_nfc_disable);
        s0_2.g(BrandingConfig.theme.fonts, getAssets(), nfcDisableText);
        nfcDisableText.setTextColor(Color.parseColor((BrandingConfig.theme.colors.getPrimary3())));

        goToSettingsText = findViewById(R.id.txt_go_to_setting);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), goToSettingsText);
        goToSettingsText.setTextColor(Color.parseColor((BrandingConfig.theme.colors.getPrimary3())));

        cancelButton = findViewById(R.id.btn_cancel);
        // Typeface.createFromAsset throws a RuntimeException when the regular font path from
        // branding does not exist in the assets.
        cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts.getRegular()));
        cancelButton.setTextColor(Color.parseColor((BrandingConfig.theme.colors.getSecondary2())));
        cancelButton.setOnClickListener(this);

        settingsButton = findViewById(R.id.btn_settings);
        SdkHelpers.applyBoldFont(BrandingConfig.theme.fonts, getAssets(), settingsButton);
        android.support.v4.media.a_2.j(BrandingConfig.theme.colors, settingsButton);
        settingsButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor((
                BrandingConfig.theme.colors.getPrimary1()))));

        pleaseWaitText = findViewById(R.id.txt_please_wait);
        ThemeApplier.applyTheme(BrandingConfig.theme.colors, pleaseWaitText);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), pleaseWaitText);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // This check runs on every resume rather than once in onCreate, so returning from the NFC
        // settings screen opened by btn_settings shows the layout that matches the new state.
        final NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        final NfcAdapter     adapter      = manager.getDefaultAdapter();
        // True only when an adapter exists and NFC is switched on. A device whose NFC is present
        // but turned off counts as false and gets the disabled layout.
        final boolean    isNFCSupported = (adapter != null && adapter.isEnabled());
        if (isNFCSupported)
        {
            nfcDisabledLayout.setVisibility(View.GONE);
            nfcEnabledLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            nfcDisabledLayout.setVisibility(View.VISIBLE);
            nfcEnabledLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onBackPressed()
    {
        // While the progress bar is visible, back presses are dropped entirely: nothing is logged
        // and the activity stays.
        if (progressBar.getVisibility() != View.VISIBLE)
        {
            // Logs the cancel event before the press is handed to the superclass.
            EventLogger.getInstance(this).logEvent("PPT Enrolment with RFID", "Cancel Request");
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();

        // One listener serves five views, so it dispatches on the view id. An id that matches none
        // of the branches does nothing.
        if (id == R.id.txt_learn_more)
        {
            final Intent infoIntent = new Intent(this, EPassportChipInfoActivity.class);
            infoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // This screen is not finished here, so leaving the info pager returns to it.
            startActivity(infoIntent);
        }
        else if (id == R.id.btn_scan)
        {
            final Intent scanIntent = new Intent(this, EPassportScanningActivity.class);
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(scanIntent);
            // Finishing removes this screen from the back stack, so going back from the scanner
            // does not land here again.
            finish();
        }
        else if (id == R.id.txt_skip || id == R.id.btn_cancel)
        {
            // Skip and cancel both open the same warning dialog, built from string resources. The
            // last two arguments are the listeners for its two buttons.
            final ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.showFullError(ResourceHelper.getDrawable(this, 2131230995),
                    getString(R.string.label_warning),
                    getString(R.string.label_do_you_want_to_cancel_rfid),
                    getString(R.string.label_yes),
                    getString(R.string.label_no),
                    new DismissDialogListener(errorDialog),
                    new DialogDismissListener(this, errorDialog, 3));
        }
        else if (id == R.id.btn_settings)
        {
            // Opens the system NFC settings without finishing. When the user comes back, onResume
            // checks NFC again and swaps the layouts.
            final Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivity(intent);
        }
    }
}
