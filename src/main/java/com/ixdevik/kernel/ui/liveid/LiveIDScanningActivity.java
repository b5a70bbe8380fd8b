/*
 * Runs the camera-based live ID enrollment screen. onCreate themes its views, onStart starts a
 * scanner session once camera permission is held, and the scanner's callbacks drive what the
 * screen shows. Face-focus callbacks switch a hint line and an inline error panel on and off while
 * scanning. When liveness checking starts or an image is captured, the scanner is stopped, a wait
 * state replaces the camera and scanLocked is set. A capture with an image and no error is
 * enrolled through the SDK, and anything else goes to showError. onStop stops any running scanner,
 * and the next onStart begins a fresh session under a new session id.
 */
package com.ixdevik.kernel.ui.liveid;

import theme.ThemeApplier;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import app.callbacks.ActivityCallbackRouter;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.cameramodule.BIDScannerView;
import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.ILiveIDResponseListener;
import com.ixdevik.blockid.sdk.cameramodule.liveID.LiveIDScannerHelper;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.DialogDismissHandler;
import com.ixdevik.kernel.ui.applicationhome.subviews.FlowDismissListener;
import com.ixdevik.kernel.utils.CameraPermissionChecker;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.ToastManager;

import eventlog.EventLogger;

import liveidenroll.OfflineErrorListener;

import resources.ResourceHelper;

import java.util.UUID;

import branding.BrandingConfig;

public class LiveIDScanningActivity extends BaseActivity
        implements View.OnClickListener, ILiveIDResponseListener {

    /**
     * Same value as Activity.RESULT_CANCELED; this class never passes it to setResult itself.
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
     * Set once liveness checking starts or an image is captured, and while true the hardware back
     * press does nothing. Nothing in this class sets it back to false, so the lock lasts for the
     * rest of this instance's life.
     */
    public boolean scanLocked;
    /**
     * The only permission needed before scanning; PermissionUtils checks it, and it is requested,
     * as a group.
     */
    public final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveid_scan);

        ConstraintLayout scannerLayout = findViewById(R.id.layout_liveid_scan);
        messageLayout = findViewById(R.id.layout_msg);
        scannerView = findViewById(R.id.view_bid_scanner);
        overlayView = findViewById(R.id.view_overlay);
        scannerView.setScannerWidthMargin(30, overlayView);
        // The scanner view is revealed here only when the camera is already allowed; otherwise it
        // keeps its layout visibility until startScanning shows it after permission is granted.
        if (CameraPermissionChecker.hasCameraPermission(LiveIDScanningActivity.this)) {
            scannerView.setVisibility(View.VISIBLE);
        }
        messageText = findViewById(R.id.txt_msg);
        // Every text view takes its colour and font from BrandingConfig.theme; Color.parseColor
        // throws IllegalArgumentException for a colour string it cannot parse, which would abort
        // onCreate.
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
        // The activity itself handles the back arrow, through onClick.
        backButton.setOnClickListener(this);

        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_live_id));
        s0_2.g(BrandingConfig.theme.fonts, getAssets(),
                headerText);
        ThemeApplier.applyTextColor(BrandingConfig.theme.colors, headerText);

    }

    /**
     * Called by the scanner as the face gains or loses focus, with s as the status text. With
     * focus, the error panel is hidden, and the message line is shown only for the exact text
     * "Scanning Complete". Without focus, any other non-null text also fills the error panel, and
     * messageText receives s on every no-focus call, even null, though the line may be hidden.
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

        // Hardware back works only before the scan locks; once locked the press is swallowed and
        // no cancel event is logged.
        if (!scanLocked) {
            super.onBackPressed();
            EventLogger.getInstance(this).logEvent(
                "Live ID Enrollment",
                "Cancel Request");
        }
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        // The arrow finishes without checking scanLocked; during the wait state it is kept out of
        // reach by setClickable(false) instead.
        if (viewId == R.id.img_back) {
            finish();
            EventLogger.getInstance(this).logEvent(
                "Live ID Enrollment",
                "Cancel Request");
        }

    }

    /**
     * The wait state and the lock are applied before branching, so they hold on success and on
     * error alike. Only a non-null image with no error goes on to setLiveID. That result is routed
     * through ActivityCallbackRouter.
     */
    @Override
    public final void onLiveIDCaptured(Bitmap bmpCapturedImage, String PINId, String sessionId,
                                 String transactionId, String locationToken,
                                 ErrorManager.ErrorResponse errorResponse) {
        messageText.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        scannerHelper.stopLiveIDScanning();
        progressBar.setVisibility(View.VISIBLE);
        pleaseWaitText.setVisibility(View.VISIBLE);
        backButton.setClickable(false);
        scannerView.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        scanLocked = true;

        // A null image or any error response counts as failure; a missing image with no error
        // sends null to showError, which turns it into a generic error.
        if (bmpCapturedImage != null && errorResponse == null) {
            // Nothing after this call changes the views, so the wait state stays up until the
            // routed result is handled.
            BlockIDSDK.getInstance().setLiveID(bmpCapturedImage, "blockid",
                    PINId, sessionId, transactionId, locationToken,
                    new ActivityCallbackRouter(this, 8));
        } else {
            showError(errorResponse);
        }
    }

    /**
     * Whatever the request code, this reacts to the grants: if every requested permission was
     * granted, scanning starts; otherwise a dialog explains that the camera is needed, and
     * FlowDismissListener handles its dismissal.
     */
    @Override public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.allGranted(grantResults)) {
            startScanning();
        } else {
            new ErrorDialog(this).showError(null, "",
                    getString(R.string.label_liveid_camera_permission_alert),
                    new FlowDismissListener(this, 1));
        }
    }

    /**
     * Starts a scan session and is called from onStart and after permission is granted. Without
     * camera permission it only requests it with code 1009 and returns; onRequestPermissionsResult
     * then calls this method again on a grant.
     */
    public final void startScanning() {

        /*
         * Check if all manifest permissions are granted or not
         */
        if (!PermissionUtils.hasPermissions(cameraPermissions, this)) {
            requestPermissions(cameraPermissions, 1009);
        } else {
            scannerView.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);
            // A new helper is built on every start, bound to the scanner and overlay views, with
            // this activity as the listener for its callbacks.
            scannerHelper = new LiveIDScannerHelper(this, scannerView, overlayView, this);

            // Each session gets a fresh random UUID; the extra data is that id with a "liveid_"
            // prefix, i.e. "liveid_" followed by the 36-character UUID text.
            String sessionId = UUID.randomUUID().toString();
            String liveIDPrefix = "liveid_";
            String additionalData = liveIDPrefix + sessionId;

            scannerHelper.startLiveIDScanning(sessionId, additionalData);
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        // Because scanning starts here, returning from the background after onStop has stopped the
        // helper begins a new session with a new id.
        startScanning();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The helper stays null until startScanning has run with permission granted, so this check
        // avoids a NullPointerException when the activity stops before then.
        if (scannerHelper != null) {
            scannerHelper.stopLiveIDScanning();
        }
    }

    /**
     * Puts up the same wait state and lock as onLiveIDCaptured, but sets scanLocked first. The
     * isFinishing guard skips all view changes once the activity is closing.
     */
    @Override public final void onLivenessCheckStarted() {
        if (isFinishing()) {
            return;
        }
        scanLocked = true;
        messageText.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        scannerHelper.stopLiveIDScanning();
        progressBar.setVisibility(View.VISIBLE);
        pleaseWaitText.setVisibility(View.VISIBLE);
        backButton.setClickable(false);
        scannerView.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

    }

    /**
     * Picks one of three outcomes by error code: an offline dialog, a redirect to login with no
     * dialog, or a generic error dialog. The icon stays null unless the connection branch loads
     * one, so only the offline dialog shows an icon.
     */
    public final void showError( @Nullable ErrorManager.ErrorResponse errorResponse) {
        ErrorDialog errorDialog = new ErrorDialog(LiveIDScanningActivity.this);
        Drawable errorIcon = null;
        String errorHeading;
        String errorMessage;
        DialogInterface.OnDismissListener listener;

        // Check for specific errors
        if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
            errorIcon = ResourceHelper.getDrawable(LiveIDScanningActivity.this, 2131230977);
            errorHeading = getString(R.string.label_your_are_offline);
            errorMessage = getString(R.string.label_please_check_your_internet_connection);
            // OfflineErrorListener handles the offline dialog's dismissal and is given both the
            // dialog and the original response.
            listener = new OfflineErrorListener(LiveIDScanningActivity.this, errorDialog, errorResponse);
        } else if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {

            // Unauthorized access - redirect to login
            EventLogger.getInstance(this).logEvent(
                "Live ID Enrollment",
                "Fail (Code: " + errorResponse.getCode() + ", Message: " + (!TextUtils.isEmpty(errorResponse.getMessage()) ? errorResponse.getMessage() : null) + ")");
            // An empty message appears in the logged text as "null", while the toast is given the
            // raw message.
            ToastManager.getInstance().show(this, errorResponse.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            // redirectToLogin is inherited, since this class does not define it; the return that
            // follows skips the dialog call at the end of the method.
            redirectToLogin(LiveIDScanningActivity.this);
            return;
        } else {
            errorHeading = getString(R.string.label_error);
            // A failure without an error response is shown as a generic error, so the dismiss
            // handler always has a response to log.
            if (errorResponse == null) {
                errorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage());
            }
            errorMessage = errorResponse.getMessage();
            // DialogDismissHandler always receives a non-null response here, because a null has
            // already been replaced by the generic one.
            listener = new DialogDismissHandler(LiveIDScanningActivity.this, errorResponse, 3);
        }

        // Both dialog branches end here; the unauthorized branch has already returned.
        errorDialog.showError(errorIcon, errorHeading, errorMessage, listener);
    }
}
