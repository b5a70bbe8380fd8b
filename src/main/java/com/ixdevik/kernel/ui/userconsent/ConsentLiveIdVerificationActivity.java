/*
 * Captures a live face scan and passes it to BlockIDSDK.verifyLiveID, reporting the outcome back
 * to the screen that opened it. onStart calls startScanning, which asks for camera permission when
 * it is missing and retries from onRequestPermissionsResult. LiveIDScannerHelper then reports
 * through the ILiveIDResponseListener callbacks. onLiveIDCaptured stops the scanner and sends a
 * good capture for verification, and handleError takes the failures. isVerifying stops scanning
 * from starting twice, and isCompleted, set by showVerifyingState, makes back presses do nothing
 * once verification is under way. Intent flags pick the label used in event logs.
 */
package com.ixdevik.kernel.ui.userconsent;

import theme.ThemeApplier;

import android.Manifest;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.push.BaseActivity;

import branding.BrandingConfig;

import app.callbacks.ActivityEnrollmentCallback;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.cameramodule.BIDScannerView;
import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.ILiveIDResponseListener;
import com.ixdevik.blockid.sdk.cameramodule.liveID.LiveIDScannerHelper;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.ActivityDismissListener;
import com.ixdevik.kernel.utils.CameraPermissionChecker;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.ToastManager;

import eventlog.EventLogger;

import resources.ResourceHelper;

import java.util.Objects;
import java.util.UUID;

public class ConsentLiveIdVerificationActivity extends BaseActivity implements View.OnClickListener, ILiveIDResponseListener {

    public BIDScannerView scannerView;
    public AppCompatImageView overlayView;
    public AppCompatImageView successIcon;
    public AppCompatTextView messageText;
    public LinearLayout messageLayout;
    public ProgressBar progressBar;
    public ConstraintLayout errorLayout;
    public AppCompatTextView errorText;
    public AppCompatImageView backButton;
    public AppCompatTextView headerText;
    /**
     * Set when scanning starts and cleared by handleError; startScanning does nothing while it is
     * true.
     */
    public boolean isVerifying;
    public boolean fromRestore;
    public boolean fromPasswordReset;
    public boolean fromConsentScreen;
    /**
     * Set when verification begins and cleared by handleError; while true onBackPressed does
     * nothing.
     */
    public boolean isCompleted;
    public final String[] requiredPermissions = new String[]{Manifest.permission.CAMERA};
    public AppCompatTextView pleaseWaitText;
    /**
     * Null until scanning starts, so onBackPressed checks for null before stopping it.
     */
    public LiveIDScannerHelper liveIdScannerHelper;
    public static final int NO_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animateForward();

        fromRestore = getIntent().getBooleanExtra("isFromRestore", false);
        fromPasswordReset = getIntent().hasExtra("K_IF_FROM_RESET_PASSWORD") &&
                getIntent().getBooleanExtra("K_IF_FROM_RESET_PASSWORD", false);
        fromConsentScreen = getIntent().hasExtra("K_IF_FROM_CONSENT_SCREEN") &&
                getIntent().getBooleanExtra("K_IF_FROM_CONSENT_SCREEN", false);

        setContentView(R.layout.activity_consent_liveid_verification);

        scannerView = findViewById(R.id.view_bid_scanner);
        overlayView = findViewById(R.id.view_overlay);

        // The scanner frame is given a 30 margin sized against the overlay view.
        scannerView.setScannerWidthMargin(30, overlayView);
        // The scanner view is shown early only when camera permission is already granted;
        // otherwise startScanning shows it after permission is given.
        if (CameraPermissionChecker.hasCameraPermission(this)) {
            scannerView.setVisibility(View.VISIBLE);
        }

        messageText = findViewById(R.id.txt_msg);
        ThemeApplier.applyTextColor(BrandingConfig.current.colors,messageText);
        messageText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));
        messageLayout = findViewById(R.id.layout_msg);
        successIcon = findViewById(R.id.iv_success);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.current.colors.getPrimary1())));

        pleaseWaitText = findViewById(R.id.txt_please_wait);
        ThemeApplier.applyTextColor(BrandingConfig.current.colors,pleaseWaitText);
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));

        errorLayout = findViewById(R.id.layout_error);
        ConstraintLayout constraintLayout = findViewById(R.id.layout_verify_liveId);
        constraintLayout.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));

        errorText = findViewById(R.id.tv_error);
        errorText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getMisc2()));
        errorText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_verify_liveid));
        headerText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getSemiBold()));
        ThemeApplier.applyTextColor(BrandingConfig.current.colors,headerText);
    }


    @Override
    public final void onFaceFocusChanged(boolean isFaceFound, String text, ErrorManager.ErrorResponse error) {
        // With a face in view the error is hidden, and the message row appears only for "Scanning
        // Complete".
        if (isFaceFound) {
            errorLayout.setVisibility(View.GONE);
            if (text != null) {
                if (text.equals("Scanning Complete")) {
                    messageLayout.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText(text);
                    successIcon.setVisibility(View.GONE);
                }
            }
        } else {
            // Without a face, any text other than "Scanning Complete" is shown as an error; the
            // message text takes the value even when it is null.
            if (text != null && !text.equals("Scanning Complete")) {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(text);
            }
            messageText.setText(text);
        }

    }

    @Override
    public final void onLiveIDCaptured(Bitmap bitmap, String livenessBase64, String attestationId, String attestationToken, String sessionId, ErrorManager.ErrorResponse errorResponse) {
        // Scanning stops before the result is checked, so no further frames are handled.
        liveIdScannerHelper.stopLiveIDScanning();
        // Verification needs both a bitmap and no error; anything else goes to handleError, which
        // may receive null.
        if (bitmap != null && errorResponse == null) {
            showVerifyingState();
            BlockIDSDK.getInstance().verifyLiveID(this, bitmap, livenessBase64,
                    attestationId, attestationToken, sessionId, new ActivityEnrollmentCallback(this, 9));
        } else {
            handleError(errorResponse);
        }
    }

    public final void handleError(ErrorManager.ErrorResponse errorResponse) {
        // Both flags are cleared so a later onStart can scan again and back presses work.
        isVerifying = false;
        isCompleted = false;
        ErrorDialog alertDialogHelper = new ErrorDialog(this);

        if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {

            EventLogger.getInstance(ConsentLiveIdVerificationActivity.this).logEvent("Live ID Verification",
                    new StringBuilder().append(getFlowLabel()).append("Fail (Code: ")
                            .append(errorResponse.getCode())
                            .append(", Message: ")
                            .append(TextUtils.isEmpty(errorResponse.getMessage()) ? null : errorResponse.getMessage())
                            .append(")")
                            .toString());

            alertDialogHelper.showError(ResourceHelper.getDrawable(this, R.drawable.ic_no_internet),
                    getString(R.string.label_your_are_offline), getString(R.string.label_please_check_your_internet_connection), new ActivityDismissListener(ConsentLiveIdVerificationActivity.this, alertDialogHelper, 6));
        } else {
            // Toasts are skipped in the restore flow and when there is no error response.
            if (!fromRestore && errorResponse != null) {
                ToastManager.getInstance().show(this, Objects.requireNonNull(errorResponse).getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            }
            // isCompleted is false here, so onBackPressed cancels with RESULT_CANCELED and closes
            // the screen.
            onBackPressed();
        }
    }


    public final void startScanning() {
        if (!isVerifying) {
            if (!PermissionUtils.hasPermissions(requiredPermissions, ConsentLiveIdVerificationActivity.this)) {
                // The permission result comes back to onRequestPermissionsResult with request code
                // 1009.
                requestPermissions(requiredPermissions, 1009);
            } else {
                isVerifying = true;
                scannerView.setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
                liveIdScannerHelper = new LiveIDScannerHelper(ConsentLiveIdVerificationActivity.this, scannerView, overlayView, ConsentLiveIdVerificationActivity.this);
                // Each attempt gets a fresh random session id, also used in the tag.
                String sessionID = UUID.randomUUID().toString();
                String sessionTag = "consent_liveid_verify_" + sessionID;
                liveIdScannerHelper.startLiveIDScanning(sessionID, sessionTag);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Once verification has started, back presses are ignored.
        if (!isCompleted) {
            if (liveIdScannerHelper != null) {
                liveIdScannerHelper.stopLiveIDScanning();
            }
            EventLogger.getInstance(this).logEvent("Live ID Verification", getFlowLabel() + " Cancel Request");
            setResult(RESULT_CANCELED);
            finish();
            animateBack();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            // The cancel itself is done by onBackPressed, which logs its own cancel event too.
            EventLogger.getInstance(this).logEvent("Live ID Verification", getFlowLabel() + " Cancel Request");
            onBackPressed();
        }
    }

    @Override
    public final void onLivenessCheckStarted() {
        // A scan that is ending as the activity finishes does not switch the screen to the waiting
        // state.
        if (!isFinishing()) {
            showVerifyingState();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scanning restarts only when the permission helper reports the request as granted.
        if (PermissionUtils.handlePermissionResults(requestCode, grantResults, requiredPermissions, this)) {
            startScanning();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Scanning is tried on every start; isVerifying keeps it from restarting while a session
        // is active.
        startScanning();
    }

    @Override
    public final void onStop() {
        super.onStop();

    }

    /**
     * Password reset takes precedence over the consent flag; with neither flag set the label is
     * null.
     */
    public final String getFlowLabel() {
        if (fromPasswordReset) {
            return "Password Reset";
        } else if (fromConsentScreen) {
            return "Consent Screen";
        }
        return null;
    }

    public final void showVerifyingState() {
        messageText.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        pleaseWaitText.setVisibility(View.VISIBLE);
        backButton.setClickable(false);
        scannerView.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        // Marking completion here blocks back presses from this point on, together with the
        // disabled back arrow.
        isCompleted = true;
    }
}
