/*
 * Drives the PIN enrolment screen. onCreate reads the flow and data-transfer flags from the
 * intent, themes each view from BrandingConfig, and attaches a watcher to the PIN field that
 * enables Next only for a full PIN. Next leads to submitPin, which shows the progress views and
 * hands the PIN to the SDK. enrollInProgress is the shared guard: while it is set, submitPin and
 * back presses do nothing. Going back without enrolling returns RESULT_CANCELED.
 */
package com.ixdevik.kernel.ui.enrollpin;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ActionClickListener;
import com.ixdevik.kernel.ui.enrollpin.pinview.PinView;

import app.callbacks.MultiCallback;
import app.dialogs.ScreenClickListener;
import app.push.BaseActivity;
import branding.BrandingConfig;
import theme.ThemeApplier;

/**
 * Enrols the app PIN: the user types 8 digits and submits; BlockIDSDK.enrollPin reports to
 * MultiCallback.onEnrollment. From My Identity (WORKFLOW.ENROLL_FRAG) a success dialog closes the
 * screen; from app set-up the screen returns RESULT_OK.
 */
public class EnrollPinActivity extends BaseActivity {

    public static final int DEFAULT_CODE = 0;

    public enum WORKFLOW {
        ENROLL_FRAG
    }

    /**
     * Stays null unless the launching intent carries K_FLOW.
     */
    public WORKFLOW workflow;
    /**
     * Enrolment is part of a data transfer: a failure resets the app to the unregistered state.
     */
    public boolean isDataTransfer;
    /**
     * Set by submitPin before the SDK call, and checked by both submitPin and onBackPressed to
     * block a second enrolment or leaving during a request.
     */
    public boolean enrollInProgress;
    /**
     * Shows the fixed failure label instead of the server message.
     */
    public boolean showFailureLabel;
    public boolean isPinVisible;
    public boolean textWatcherDisabled;
    public AppCompatTextView headerText;
    public AppCompatTextView pleaseWaitText;
    public ProgressBar progressBar;
    public ConstraintLayout messageLayout;
    public AppCompatImageView backButton;
    public AppCompatImageView pinVisibilityIcon;
    public AppCompatButton nextButton;
    public PinView pinInput;

    /**
     * The submit button is enabled only once all 8 digits are entered.
     */
    public final TextWatcher pinTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Compares against PinView.ITEM_COUNT, the same 8 that the field's length filter
            // enforces, so Next turns on at the eighth digit and turns off again when a digit is
            // deleted.
            nextButton.setEnabled(pinInput.length() == PinView.ITEM_COUNT);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_pin);
        if (getIntent().hasExtra("K_FLOW")) {
            // The cast assumes that the extra was stored as a WORKFLOW value.
            workflow = (WORKFLOW) getIntent().getSerializableExtra("K_FLOW");
        }
        // Defaults to false when the extra is absent.
        isDataTransfer = getIntent().getBooleanExtra("is_for_vid_transfer", false);

        ConstraintLayout parentLayout = findViewById(R.id.constraint_enroll_pin_parent);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // every branding colour used here must be valid.
        parentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_pin_camel_case));
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, headerText);
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), headerText);

        messageLayout = findViewById(R.id.layout_msg);
        AppCompatTextView messageText = findViewById(R.id.txt_msg);
        messageText.setText(getString(R.string.label_please_enroll_pin_in_order_to_login));
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, messageText);
        messageText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));
        pleaseWaitText = findViewById(R.id.txt_please_wait);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, pleaseWaitText);

        pinInput = findViewById(R.id.edt_enter_pin);
        pinInput.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getBold()));
        pinInput.setCursorColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
        pinInput.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
        pinInput.setLineColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary3()));
        pinInput.addTextChangedListener(pinTextWatcher);
        pinInput.requestFocus();

        pinVisibilityIcon = findViewById(R.id.img_show_hide_psw);
        pinVisibilityIcon.setOnClickListener(new ActionClickListener(this, 2));

        nextButton = findViewById(R.id.btn_next);
        nextButton.setText(getString(R.string.label_next));
        // Starts disabled because the field is empty, and only the watcher enables it.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new ScreenClickListener(this, 1));

        backButton = findViewById(R.id.img_back);
        // Routes the on-screen back arrow through onBackPressed, so the in-progress guard and
        // RESULT_CANCELED apply to it as well.
        backButton.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // While enrolment runs, back presses are ignored, so the screen does not close during the
        // SDK request.
        if (enrollInProgress) {
            return;
        }
        hideKeyboard(this);
        // The result is set before super.onBackPressed finishes the activity, so the caller sees a
        // cancel.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    public final void submitPin() {
        // Repeats the watcher's length rule and blocks a second tap while a request runs; for
        // example, a double tap on Next sends only one enrollPin call.
        if (enrollInProgress || pinInput.length() != PinView.ITEM_COUNT) {
            return;
        }
        enrollInProgress = true;
        progressBar.setVisibility(View.VISIBLE);
        pleaseWaitText.setVisibility(View.VISIBLE);
        BlockIDSDK.getInstance().enrollPin(pinInput.getText().toString(), null, new MultiCallback(this, 0));
    }

    public final void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Does nothing when no view has focus, because there is then no window token to hide the
        // keyboard from.
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
