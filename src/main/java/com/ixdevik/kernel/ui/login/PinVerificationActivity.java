/*
 * Runs a PIN check screen. Each edit to the PinView resets its styling and hides the error, and
 * once exactly 8 characters are entered the PIN goes to BlockIDSDK.verifyPin. A match resets the
 * failure count, sets RESULT_OK and finishes. A mismatch raises failedAttempts, which is stored
 * through SharedPrefsHelper under keys from StringLookup and reloaded at construction and in
 * onResume, so the count survives leaving the screen. From the third failure the error message
 * counts the attempts left, and the tenth failure resets the SDK and calls finishAffinity.
 */
package com.ixdevik.kernel.ui.login;

import theme.ThemeApplier;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.push.BaseActivity;
import app.push.TenantConfig;

import branding.BrandingConfig;

import ssn.SsnFieldClickListener;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ActionClickListener;
import com.ixdevik.kernel.ui.enrollpin.pinview.PinView;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import eventlog.EventLogger;

import java.util.Objects;

import strings.StringLookup;

import listeners.ActivityClickListener;

public class PinVerificationActivity extends BaseActivity {

    public static final int NO_RESULT = Activity.RESULT_CANCELED;
    public AppCompatTextView headerText;
    public AppCompatTextView enterPinText;
    public AppCompatTextView errorText;
    public ConstraintLayout errorLayout;
    public AppCompatImageView backButton;
    public AppCompatImageView closeButton;
    public AppCompatImageView showHidePasswordIcon;
    public PinView pinView;
    public ConstraintLayout parentLayout;
    /**
     * Read when the activity is constructed, before onCreate, so SharedPrefsHelper.instance must
     * already exist then; onResume reloads it and every change is written back at once.
     */
    public int failedAttempts = SharedPrefsHelper.instance.getInt(StringLookup.get(-156593586554475L));
    public boolean pinEntryLocked;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_verification);

        parentLayout = findViewById(R.id.constraint_verify_pin_parent);
        errorLayout = findViewById(R.id.layout_pin_verification_error);

        headerText = findViewById(R.id.txt_header);
        enterPinText = findViewById(R.id.txt_enter_pin);
        errorText = findViewById(R.id.txt_error);
        showHidePasswordIcon = findViewById(R.id.img_show_hide_psw);
        backButton = findViewById(R.id.img_back);
        closeButton = findViewById(R.id.img_close);
        pinView = findViewById(R.id.edt_enter_pin);

        parentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary4()));
        headerText.setText(getString(R.string.label_verify_pin_id));
        ThemeApplier.applyTextColor(BrandingConfig.theme.colors, headerText);
        s0_2.g(BrandingConfig.theme.fonts, getAssets(),
                headerText);
        ThemeApplier.applyTextColor(BrandingConfig.theme.colors, enterPinText);
        s0_2.g(BrandingConfig.theme.fonts, getAssets(),
                enterPinText);

        errorText.setText(getString(R.string.error_incorrect_pin));
        errorText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getMisc2()));
        errorText.setTypeface(Typeface.createFromAsset(getAssets(),
                BrandingConfig.theme.fonts.getRegular()));
        // Starts the PIN in its normal colours; resetPinStyle runs again on every edit.
        resetPinStyle();
        pinView.setTypeface(Typeface.createFromAsset(getAssets(),
                BrandingConfig.theme.fonts.getBold()));

        // The back, show/hide and close icons are handled by separate listener classes, each
        // constructed with this activity and a fixed number.
        backButton.setOnClickListener(new ActionClickListener(this, 3));
        showHidePasswordIcon.setOnClickListener(new ActivityClickListener(this, 2));

        // pinWatcher is a field initialised at construction, before onCreate runs, so it is ready
        // to attach here.
        pinView.addTextChangedListener(pinWatcher);
        closeButton.setOnClickListener(new SsnFieldClickListener(this, 3));
    }

    /**
     * Leaving the foreground hides the keyboard, saves the current count and finishes, so this
     * instance never comes back after a pause.
     */
    @Override public final void onPause() {
        super.onPause();
        ((InputMethodManager) getApplicationContext().getSystemService(StringLookup.get(-158126889879147L))).hideSoftInputFromWindow(pinView.getWindowToken(),
                0);
        SharedPrefsHelper.instance.putInt(StringLookup.get(-157465464915563L), failedAttempts);
        finish();
    }

    public final TextWatcher pinWatcher = new TextWatcher() {
        @Override public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // Any change clears the error colours and panel, so the error from a wrong PIN lasts only
        // until the next edit.
        @Override public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            resetPinStyle();
            errorLayout.setVisibility(View.GONE);
        }

        @Override public final void afterTextChanged(Editable editable) {
            // Verification happens only when the length is exactly 8; shorter input gets nothing
            // beyond the style reset above.
            if (pinView.length() == 8) {
                Editable text = pinView.getText();
                // requireNonNull throws if the PinView has no Editable; the emptiness and length
                // tests then guard the call to verifyPin.
                String pin = Objects.requireNonNull(text).toString();
                if (!TextUtils.isEmpty(pin) && pin.length() >= 8 && BlockIDSDK.getInstance().verifyPin(pin)) {
                    EventLogger.getInstance(PinVerificationActivity.this).logEvent(
                        StringLookup.get(-157336615896683L),
                        StringLookup.get(-157272191387243L));
                        // A correct PIN clears the stored count, so only failures in a row add up
                        // toward the reset.
                        failedAttempts = 0;
                        SharedPrefsHelper.instance.putInt(StringLookup.get(-157263601452651L), failedAttempts);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                    EventLogger.getInstance(PinVerificationActivity.this).logEvent(
                        StringLookup.get(-156159794857579L),
                        StringLookup.get(-156370248255083L));
                    // The new count is stored before any message is built, so it is kept even if
                    // the screen is paused right after.
                    failedAttempts = failedAttempts + 1;
                    SharedPrefsHelper.instance.putInt(StringLookup.get(-156288643876459L),failedAttempts);
                    String errorAttempt =  null;
                    // Attempts left is 10 minus failures: at 3 failures the message uses 7, and at
                    // 9 it uses 1, which picks the other of the two label strings. At 10 the value
                    // is 0 and no extra text is built; failures 1 and 2 show the plain error.
                    if (failedAttempts >= 3) {
                        int attemptsLeft = 10 - failedAttempts;
                        if (attemptsLeft > 0) {
                           String attemptLabel = StringLookup.get(attemptsLeft == 1 ?
                                    -157031673218667L :
                                    -157035968185963L);
                            errorAttempt = StringLookup.get(-157044558120555L) + attemptsLeft +
                                               StringLookup.get(-157018788316779L) + attemptLabel + StringLookup.get(-156988723545707L);
                        }
                    }
                    // Shown even on the tenth failure, then hidden just below before the reset.
                    showPinError(errorAttempt);
                    // A count of 10 or more resets the SDK. The tenant is TenantConfig.tenant when
                    // MainApplication.useDefaultTenant is set, and otherwise a new BIDTenant built
                    // from the app tenant's tag, community and api; the reset message is
                    // WRONG_LOGIN_ATTEMPTS_PIN.
                    if (failedAttempts >= 10) {
                        errorLayout.setVisibility(View.GONE);
                        // Reset SDK
                        BlockIDSDK.getInstance().resetSDK(
                                MainApplication.useDefaultTenant ? StringLookup.get(-156804039951979L) : StringLookup.get(-156894234265195L),
                                MainApplication.useDefaultTenant ? TenantConfig.tenant : new BIDTenant(MainApplication.instance.tenant.getTag(),
                                        MainApplication.instance.tenant.getCommunity(),
                                        MainApplication.instance.tenant.getApi()), ResetSDKMessages.WRONG_LOGIN_ATTEMPTS_PIN.getMessage());
                        EventLogger.getInstance(PinVerificationActivity.this).logEvent(
                            StringLookup.get(-157602903869035L),
                            StringLookup.get(-157508414588523L));
                        // Closes this activity and those below it with the same affinity instead
                        // of returning a result.
                        finishAffinity();
                    }
                }
            }
        }
    };

    /**
     * Reloads the stored count so that a value changed while the screen was away is picked up.
     */
    @Override public final void onResume() {
        super.onResume();
        failedAttempts = SharedPrefsHelper.instance.
                getInt(StringLookup.get(-157383860536939L));
    }

    /**
     * Paints the cursor, text and line in the theme's primary2 colour. Only a non-empty detail
     * replaces the error text, with the base incorrect-PIN string, a StringLookup string and the
     * detail; otherwise the text set earlier stays.
     */
    public final void showPinError(String errorDetail) {
        int ORANGE = Color.parseColor(BrandingConfig.theme.colors.getPrimary2());
        pinView.setCursorColor(ORANGE);
        pinView.setTextColor(ORANGE);
        pinView.setLineColor(ORANGE);
        if (!TextUtils.isEmpty(errorDetail)) {
            String errorMessage =  getResources().getString(R.string.error_incorrect_pin) + StringLookup.get(-157456874980971L) + errorDetail;
            errorText.setText(errorMessage);
        }
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Normal look: primary3 for the cursor and text, secondary3 for the line, which undoes the
     * colours applied by showPinError.
     */
    public final void resetPinStyle() {
        pinView.setCursorColor(
                Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));
        pinView.setTextColor(Color.parseColor(
                BrandingConfig.theme.colors.getPrimary3()));
        pinView.setLineColor(
                Color.parseColor(BrandingConfig.theme.colors.getSecondary3()));
    }

}
