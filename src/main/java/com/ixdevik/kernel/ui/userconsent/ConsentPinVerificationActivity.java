/*
 * A PIN entry screen that reads its flow from intent extras, styles its views from BrandingConfig
 * and decides what a back press does. The restore, data transfer and plain verification flows are
 * set by two boolean extras. Input, show/hide and button taps are handled by listener objects
 * built with this activity, which keeps its views and state in public fields. Back press logs,
 * resets or cancels depending on the flow, and the soft keyboard is hidden whenever the screen
 * pauses.
 */
package com.ixdevik.kernel.ui.userconsent;

import theme.ThemeApplier;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import branding.BrandingConfig;
import app.consent.PinTextWatcher;
import app.dialogs.ScreenClickListener;
import app.push.BaseActivity;

import com.ixdevik.blockid.sdk.documentScanner.ViewClickListener;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ActionClickListener;
import com.ixdevik.kernel.ui.enrollpin.pinview.PinView;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import eventlog.EventLogger;

public class ConsentPinVerificationActivity extends BaseActivity {

    public ConstraintLayout parentLayout;
    public AppCompatImageView backButton, showHideButton, closeButton;
    public AppCompatTextView errorText, headerText, enterPinText;
    public PinView pinView;
    public static final int DEFAULT_VALUE = 0;
    public boolean isAccountRestore, isVidTransfer, pinFilled;
    public ConstraintLayout errorLayout;
    /**
     * attemptCount and pinFilled are never written in this class, so any change to them comes from
     * code that holds this activity.
     */
    public int attemptCount = 0;
    public String restoreFlowType;
    public WORKFLOW_TYPE workflowType;


    @Keep
    public enum WORKFLOW_TYPE {FROM_ENROLL_FRAG}


    @Override
    public final void onBackPressed() {
        // The restore check comes first, so if both flags are set the restore branch wins. Every
        // branch calls super.onBackPressed() before its own logging or reset.
        if (isAccountRestore) {
            super.onBackPressed();
            // restoreFlowType is null when the extra was absent, and string concatenation then
            // yields "Restoration via null".
            EventLogger.getInstance(this).logEvent("Restoration via " + restoreFlowType, "Cancel Request from PIN Verification");
            resetAndShowUnregistered(ResetSDKMessages.BACK_PRESS_FROM_PIN_VERIFICATION_DURING_RESTORE.getMessage() + restoreFlowType);
        } else if (isVidTransfer) {
            super.onBackPressed();
            resetAndShowUnregistered(ResetSDKMessages.BACK_PRESS_PIN_VERIFICATION_DURING_DATA_TRANSFER.getMessage());
        } else {
            // A plain verification sends RESULT_CANCELED back to the caller.
            super.onBackPressed();
            EventLogger.getInstance(this).logEvent("Pin Verification", "Authentication Failed");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_pin_verification);

        // Without extras workflowType stays null. A "K_FLOW" value that is not a WORKFLOW_TYPE
        // throws ClassCastException at this cast.
        if ((getIntent().getExtras() != null))
            workflowType = (WORKFLOW_TYPE) getIntent().getExtras().get("K_FLOW");

        // The flag is true only when the extra is present and true. A missing extra gives false.
        isAccountRestore = getIntent().hasExtra("is_for_account_restore") && getIntent().getBooleanExtra("is_for_account_restore", false);

        isVidTransfer = getIntent().hasExtra("is_for_vid_transfer") && getIntent().getBooleanExtra("is_for_vid_transfer", false);

        if (getIntent().hasExtra("restore_flow_type"))
            restoreFlowType = getIntent().getStringExtra("restore_flow_type");

        // get the views
        parentLayout = findViewById(R.id.constraint_consent_verify_pin_parent);
        errorLayout = findViewById(R.id.layout_consent_pin_verification_error);
        headerText = findViewById(R.id.txt_header);
        enterPinText = findViewById(R.id.txt_enter_pin);
        errorText = findViewById(R.id.txt_error);
        showHideButton = findViewById(R.id.img_show_hide_psw);
        backButton = findViewById(R.id.img_back);
        closeButton = findViewById(R.id.img_close);
        pinView = findViewById(R.id.edt_enter_pin);

        // apply branding
        parentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        headerText.setText(getString(R.string.label_verify_pin_id));
        ThemeApplier.applyColors(BrandingConfig.instance.colors, headerText);
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), headerText);
        ThemeApplier.applyColors(BrandingConfig.instance.colors, enterPinText);
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), enterPinText);
        errorText.setText(getString(R.string.error_incorrect_pin));

        // apply style to the components
        errorText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getMisc2()));
        // createFromAsset throws if the branding font path names no asset.
        errorText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        // The PIN colors are set in their own public method so they can be applied again later,
        // not only at creation.
        applyPinColors();

        pinView.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getBold()));

        // Each listener gets this activity and an integer argument. What a tap does is decided in
        // those listener classes, not here.
        backButton.setOnClickListener(new ViewClickListener(this, 6));
        showHideButton.setOnClickListener(new ScreenClickListener(this, 4));
        pinView.addTextChangedListener(new PinTextWatcher(this));
        closeButton.setOnClickListener(new ActionClickListener(this, 8));

    }

    /**
     * The cursor and digits use primary3 and the underline uses secondary3. Each call parses the
     * branding strings again.
     */
    public final void applyPinColors() {
        pinView.setCursorColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
        pinView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
        pinView.setLineColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary3()));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The IME is looked up from the application context and hidden by the PIN field's window
        // token, with no flags. This keeps the keyboard from staying up after the screen loses
        // focus.
        InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(pinView.getWindowToken(), 0);

    }




}
