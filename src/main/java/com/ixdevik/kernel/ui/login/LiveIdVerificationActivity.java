/*
 * Runs the live ID verification screen used at login. Once camera permission is held it starts one
 * scanner session, then sends a captured face image to BlockIDSDK.verifyLiveID with a
 * LiveIdVerifyCaptureCallbackRouter. inProgress decides whether the back press and the back arrow
 * are honoured: showProgress sets it, and startVerification and showError clear it.
 * verificationStarted makes the session start at most once per instance, even though onStart calls
 * startVerification every time. Any failure other than a connection error ends the screen with
 * RESULT_CANCELED.
 */
package com.ixdevik.kernel.ui.login;

import theme.ThemeApplier;

import android.Manifest;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.push.BaseActivity;

import callbacks.LiveIdVerifyCaptureCallbackRouter;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.cameramodule.BIDScannerView;
import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.ILiveIDResponseListener;
import com.ixdevik.blockid.sdk.cameramodule.liveID.LiveIDScannerHelper;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.CameraPermissionChecker;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.ToastManager;

import liveidverify.OfflineRetryListener;

import resources.ResourceHelper;

import java.util.UUID;

import branding.BrandingConfig;

public class LiveIdVerificationActivity extends BaseActivity
        implements View.OnClickListener, ILiveIDResponseListener {

    /**
     * Result code set when the user leaves through the back arrow or when a failure closes the
     * screen.
     */
    public static final int NO_RESULT = Activity.RESULT_CANCELED;
    public BIDScannerView scannerView;
    public LiveIDScannerHelper scannerHelper;
    public AppCompatImageView overlayView;
    public AppCompatTextView messageText;
    public LinearLayout messageLayout;
    public ConstraintLayout errorLayout;
    public AppCompatTextView errorText;
    public AppCompatImageView successIcon;
    public ProgressBar progressBar;
    public AppCompatTextView pleaseWaitText;
    public AppCompatImageView backButton;
    public AppCompatTextView headerText;
    /**
     * True while the wait state is showing; the back press and the back arrow are ignored during
     * that time.
     */
    public boolean inProgress;
    /**
     * Set when a scan session starts and never cleared in this class, so later onStart calls do
     * nothing.
     */
    public boolean verificationStarted;
    public final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveid_verification);

        ConstraintLayout scannerLayout = findViewById(R.id.layout_verify_liveId);
        messageLayout = findViewById(R.id.layout_msg);
        scannerView = findViewById(R.id.view_bid_scanner);
        overlayView = findViewById(R.id.view_overlay);
        scannerView.setScannerWidthMargin(30, overlayView);
        // The scanner view is shown early only when camera access is already granted; otherwise
        // startVerification reveals it.
        if (CameraPermissionChecker.hasCameraPermission(LiveIdVerificationActivity.this)) {
            scannerView.setVisibility(View.VISIBLE);
        }
        messageText = findViewById(R.id.txt_msg);
        ThemeApplier.applyTextColor(BrandingConfig.theme.colors, messageText);
        messageText.setTypeface(Typeface.createFromAsset(getAssets(),
                BrandingConfig.theme.fonts.getRegular()));
        successIcon = findViewById(R.id.iv_success);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setIndeterminateTintList(
                ColorStateList.valueOf(
                        Color.parseColor(BrandingConfig.theme.colors.getPrimary1())));
        pleaseWaitText = findViewById(R.id.txt_please_wait);
        ThemeApplier.applyTextColor(BrandingConfig.theme.colors, pleaseWaitText);
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(),
                BrandingConfig.theme.fonts.getRegular()));
        errorLayout = findViewById(R.id.layout_error);
        scannerLayout.setBackgroundColor(
                Color.parseColor(BrandingConfig.theme.colors.getSecondary4()));
        errorText = findViewById(R.id.tv_error);
        errorText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getMisc2()));
        errorText.setTypeface(Typeface.createFromAsset(getAssets(),
                BrandingConfig.theme.fonts.getRegular()));

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_verify_liveid));
        s0_2.g(BrandingConfig.theme.fonts, getAssets(),
                headerText);
        ThemeApplier.applyTextColor(BrandingConfig.theme.colors, headerText);
    }

    /**
     * With focus, this hides the error panel and shows the message line only for the exact text
     * "Scanning Complete". Without focus, any other non-null text goes to the error panel, and
     * messageText receives s on every no-focus call, even null.
     */
    @Override public final void onFaceFocusChanged(boolean hasFocus, String s, ErrorManager.ErrorResponse errorResponse) {
        if (hasFocus) {
            errorLayout.setVisibility(View.GONE);
            if (s != null && s.equals("Scanning Complete")) {
                messageLayout.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(s);
                successIcon.setVisibility(View.GONE);
            }
        } else {
            if (s != null && !s.equals("Scanning Complete")) {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(s);
            }
            messageText.setText(s);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is swallowed during the wait state; unlike the arrow, this path does not call
        // setResult explicitly.
        if (!inProgress) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        // Besides being made unclickable in showProgress, the arrow also checks inProgress, and it
        // sets RESULT_CANCELED before finishing.
        if (viewId == R.id.img_back && !inProgress) {
            setResult(NO_RESULT);
            finish();
        }

    }

    /**
     * Stops the scanner on every capture, good or bad. Only a non-null image with no error shows
     * the wait state and goes to the SDK, with phrase, s and the two colour arguments forwarded in
     * the order received.
     */
    @Override
    public final void onLiveIDCaptured(Bitmap bmpCapturedImage, String phrase, String s,
                                 String phraseColor, String faceBoxColor,
                                 ErrorManager.ErrorResponse errorResponse) {
        scannerHelper.stopLiveIDScanning();
        if (bmpCapturedImage != null && errorResponse == null) {
            showProgress();
            // The SDK's result is delivered to LiveIdVerifyCaptureCallbackRouter rather than
            // returned here.
            BlockIDSDK.getInstance(). verifyLiveID(this, bmpCapturedImage, phrase, s, phraseColor, faceBoxColor,
                        new LiveIdVerifyCaptureCallbackRouter(this, 9));
        } else {
            // A missing image with a null response reaches showError's last branch, which shows no
            // toast and only sets a cancelled result.
            showError(errorResponse);
        }
    }

    /**
     * PermissionUtils.handlePermissionResults decides from the request code and the grants whether
     * to go on; verification starts only when it returns true.
     */
    @Override public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.handlePermissionResults(requestCode, grantResults, cameraPermissions, this)) {
            startVerification();
        }
    }

    /**
     * Returns at once if a session has already started. Without camera permission it requests it
     * with code 1009 and waits for onRequestPermissionsResult to call back in.
     */
    public final void startVerification() {

        if (verificationStarted) return;
        /*
         * Check if all manifest permissions are granted or not
         */
        if (!PermissionUtils.hasPermissions(cameraPermissions, this)) {
            requestPermissions(cameraPermissions, 1009);
        } else {
            // Hides the wait views and clears inProgress so the camera view starts in a known
            // state.
            progressBar.setVisibility(View.GONE);
            pleaseWaitText.setVisibility(View.GONE);
            inProgress = false;
            verificationStarted = true;
            scannerView.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);
            scannerHelper = new LiveIDScannerHelper(this, scannerView, overlayView, this);
            // A fresh UUID identifies the session, and the extra data is that id with the prefix
            // "liveid_verify_".
            String sessionId = UUID.randomUUID().toString();
            String additionalData = "liveid_verify_" + sessionId;
            scannerHelper.startLiveIDScanning(sessionId, additionalData);
    }

    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs on every start, but the verificationStarted guard means only the first call with
        // permission granted begins scanning.
        startVerification();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override public final void onLivenessCheckStarted() {
        // Ignored while the activity is finishing, so the views of a closing activity are left
        // untouched.
        if (isFinishing()) return;
        showProgress();
    }

    /**
     * Wait state shared by the liveness start and a successful capture: it hides the messages,
     * camera and errors, shows the spinner, and blocks back through both setClickable(false) and
     * inProgress.
     */
    public final void showProgress() {
        messageText.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        pleaseWaitText.setVisibility(View.VISIBLE);
        backButton.setClickable(false);
        scannerView.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        inProgress = true;
    }

    /**
     * Removes the back block first so the user can leave even while a dialog is showing. A
     * connection error shows an offline dialog whose dismissal OfflineRetryListener handles. Any
     * other error, or null, finishes the screen with RESULT_CANCELED, after a toast when a
     * response exists.
     */
    public final void showError(@Nullable ErrorManager.ErrorResponse errorResponse) {
        inProgress = false;
        backButton.setClickable(true);
        ErrorDialog errorDialog = new ErrorDialog(LiveIdVerificationActivity.this);

        // Check for specific errors
        if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                Drawable errorIcon = ResourceHelper.getDrawable(LiveIdVerificationActivity.this, 2131230977);
                String errorHeading = getString(R.string.label_your_are_offline);
                String errorMessage = getString(R.string.label_please_check_your_internet_connection);

                errorDialog.showError(errorIcon, errorHeading, errorMessage, new OfflineRetryListener(LiveIdVerificationActivity.this, errorDialog, 0));
        } else {
            if (errorResponse != null) {
                ToastManager.getInstance().show(LiveIdVerificationActivity.this, errorResponse.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            }
            setResult(NO_RESULT);
            finish();
        }
    }

}
