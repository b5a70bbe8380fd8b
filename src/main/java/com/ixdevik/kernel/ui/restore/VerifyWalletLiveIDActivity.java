package com.ixdevik.kernel.ui.restore;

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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import theme.ThemeApplier;

import app.ui.listeners.ActionClickListener;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.cameramodule.BIDScannerView;
import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.ILiveIDResponseListener;
import com.ixdevik.blockid.sdk.cameramodule.liveID.LiveIDScannerHelper;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.DialogDismissListener;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.utils.ToastManager;

import resources.ResourceHelper;

import eventlog.EventLogger;

import restore.DismissVerifyListener;

import app.push.BaseActivity;

import branding.BrandingConfig;

import java.util.UUID;

/**
 * Verifies a Live ID selfie during restore. Scanning runs between onStart and onStop, and a
 * captured face is sent to the SDK. After the third counted failure, the scanner is hidden and a
 * final error dialog is shown.
 */
public class VerifyWalletLiveIDActivity extends BaseActivity implements ILiveIDResponseListener {
    public static final int defaultFlag = 0;

    public LinearLayout messageLayout;
    public AppCompatImageView backButton;
    public AppCompatImageView successImage;
    public AppCompatImageView overlayImage;
    public AppCompatTextView messageText;
    public AppCompatTextView headerText;
    public AppCompatTextView pleaseWaitText;
    public AppCompatTextView subTitleText;
    public AppCompatTextView errorText;
    public BIDScannerView scannerView;
    public ProgressBar progressBar;
    public LiveIDScannerHelper scannerHelper;
    public ConstraintLayout errorLayout;
    /**
     * The same array is used for the permission check and the request, so both cover exactly the
     * camera.
     */
    public final String[] cameraPermissions = { Manifest.permission.CAMERA };
    /**
     * Guards against building a second scanner while one runs. It is cleared in onStop and when a
     * capture arrives.
     */
    public boolean isScanning;
    /**
     * Only changed when the extra is present. It picks the wallet or the account subtitle.
     */
    public boolean isMnemonicRoute;
    public boolean isQrRoute;
    /**
     * Incremented on every handleVerificationError call, connection errors included, but only the
     * non-connection path compares it to 3. For example, two offline errors followed by one
     * ordinary failure reach 3 and end the flow.
     */
    public int failureCount = 0;
    /**
     * True from showVerifyingState until a non-connection failure clears it. While it is true,
     * back presses are ignored.
     */
    public boolean isVerifying = false;
    /**
     * Created once per activity instance and reused for every scan start and restart. The tag is
     * "wallet_liveid_verify_" followed by this random UUID string.
     */
    public String sessionId = UUID.randomUUID()
                                   .toString();
    /**
     * The scanTag parameter of onLiveIDCaptured shadows this field. Verification uses the value
     * the scanner reports, while restarts use this field.
     */
    public String scanTag = "wallet_liveid_verify_" + sessionId;

    /**
     * Handles the back press unless a verification is in progress.
     * <p>
     * When no verification is running, it performs the default back navigation, logs a cancel event
     * and resets the SDK to the unregistered state.
     */
    @Override
    public final void onBackPressed() {
        // While verifying, the press is swallowed entirely and not even passed to super.
        if(!isVerifying) {
            super.onBackPressed();
            EventLogger.getInstance(VerifyWalletLiveIDActivity.this)
                       .logEvent("Live ID Verification",
                                 "Restoration via " + getRestoreFlowType() + " Cancel Request");
            // A null flow type is appended as the text "null".
            resetAndShowUnregistered(ResetSDKMessages.BACK_PRESS_FROM_LIVEID_VERIFICATION_DURING_RESTORE.getMessage() + getRestoreFlowType());
        }
    }

    /**
     * Initializes the activity and sets up the UI elements.
     * <p>
     * This method performs the following tasks:
     * <ul>
     *     <li>Sets the activity's content view.</li>
     *     <li>Determines the restoration flow type (from mnemonic or QR code) based on the intent.</li>
     *     <li>Initializes and themes UI components such as text views and progress bars.</li>
     *     <li>Sets up the camera scanner view for Live ID verification.</li>
     * </ul>
     *
     * @param savedInstanceState The saved instance state from a previous session, or null if this is the first time the activity is being created.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_verify_wallet_live_id);

        // Determine the restoration flow type from the intent.
        if(getIntent() != null && getIntent().hasExtra("K_IS_FROM_MNEMONIC_ROUTE")) {
            // Left false when the extra is absent.
            isMnemonicRoute = getIntent().getBooleanExtra("K_IS_FROM_MNEMONIC_ROUTE", false);
        }
        isQrRoute = getIntent() != null && getIntent().hasExtra("K_IS_FROM_RESTORE_VIA_QR_ROUTE") &&
                getIntent().getBooleanExtra("K_IS_FROM_RESTORE_VIA_QR_ROUTE", false);

        // Initialize and configure the BIDScannerView for Live ID capture.
        scannerView = findViewById(R.id.restore_wallet_view_bid_scanner);
        overlayImage = findViewById(R.id.restore_wallet_view_overlay);
        scannerView.setScannerWidthMargin(30, overlayImage);

        // Theme the message text.
        messageText = findViewById(R.id.restore_wallet_txt_msg);
        ThemeApplier.apply(BrandingConfig.theme.colors, messageText);
        messageText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts
                                                                                             .getRegular()));

        // Set the subtitle text based on the restoration flow.
        subTitleText = findViewById(R.id.txt_restore_wallet_sub_title);
        // The mnemonic route gets the wallet wording; QR or no flag gets the account wording.
        subTitleText.setText(getString(isMnemonicRoute
                                               ? R.string.label_verify_live_id_to_restore_wallet
                                               : R.string.label_verify_live_id_to_restore_account));
        x0_2.h(BrandingConfig.theme.fonts,
                          getAssets(), subTitleText);
        subTitleText.setTextColor(Color.parseColor(BrandingConfig.theme.colors
                                                                           .getPrimary3()));

        // Initialize success view and progress bar.
        messageLayout = findViewById(R.id.restore_wallet_layout_msg);
        successImage = findViewById(R.id.restore_wallet_iv_success);
        progressBar = findViewById(R.id.restore_wallet_progress_bar);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.theme.colors
                                                                                                         .getPrimary1())));

        // Initialize and theme the "Please wait" text.
        pleaseWaitText = findViewById(R.id.restore_wallet_txt_please_wait);
        // The text is fixed here; showVerifyingState only toggles its visibility.
        pleaseWaitText.setText(getString(R.string.label_verifying_live_id));
        ThemeApplier.apply(BrandingConfig.theme.colors, pleaseWaitText);
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts
                                                                                             .getRegular()));

        // Initialize the error layout and its theme.
        errorLayout = findViewById(R.id.restore_wallet_layout_error);
        ConstraintLayout selfieRecoverLayout = findViewById(R.id.layout_restore_wallet_verify_liveId);
        selfieRecoverLayout.setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors
                                                                                         .getSecondary4()));
        errorText = findViewById(R.id.restore_wallet_tv_error);
        errorText.setTextColor(Color.parseColor(BrandingConfig.theme.colors
                                                                         .getMisc2()));
        errorText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts
                                                                                             .getRegular()));

        // Initialize the back button and set an OnClickListener to handle navigation.
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new ActionClickListener(this, 2));

        // Initialize the header text and theme it.
        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_verify_liveid));
        s0_2.g(BrandingConfig.theme.fonts,
                          getAssets(), headerText);
        ThemeApplier.apply(BrandingConfig.theme.colors, headerText);
    }

    /**
     * Handles changes in face focus during a live scan.
     * <p>
     * This listener is invoked when the face focus state changes. It manages the UI display based on the
     * current state of scanning, whether it is focused, complete, or has encountered an error.
     *
     * @param isFocused  A boolean indicating if a face is currently in focus.
     * @param msg        A string message related to the scanning status.
     * @param errorResp  An error response object if an error occurred, otherwise null.
     */
    @Override
    public final void onFaceFocusChanged(boolean isFocused, String msg, ErrorManager.ErrorResponse errorResp) {

        // Check if the face is in focus.
        if (isFocused) {
            // If focused, hide the error layout.
            errorLayout.setVisibility(View.GONE);

            // Check if scanning is complete.
            if(msg != null && msg.equals("Scanning Complete")) {
                // An exact, case-sensitive match on "Scanning Complete". The success image is
                // hidden even then.
                messageLayout.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(msg);
                successImage.setVisibility(View.GONE);
            }
        } else {
            // Show the error message unless it is null or the scan has completed.
            if(msg != null && !msg.equals("Scanning Complete")) {
                // Only a non-null message other than "Scanning Complete" opens the error layout.
                // The message text below is set even when msg is null, which empties it.
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(msg);
            }
            // Update the main message text with the current message.
            messageText.setText(msg);
        }
    }

    /**
     * Callback method to handle the result of a Live ID scan.
     * <p>
     * This method is invoked after a Live ID has been captured. It processes the result,
     * verifying the captured data or handling potential errors.
     *
     * @param idCardFace The bitmap of the captured face image.
     * @param deviceID The first value passed on to the verification.
     * @param sessionID The second value passed on to the verification.
     * @param scanTag The third value passed on to the verification.
     * @param extraInfo The fourth value passed on to the verification.
     * @param errorResponse An object containing details about any error that occurred during the scanning process.
     */
    @Override
    public final void onLiveIDCaptured(Bitmap idCardFace, String deviceID, String sessionID, String scanTag,
                                       String extraInfo, ErrorManager.ErrorResponse errorResponse) {

        // Stop the live ID scanning process.
        scannerHelper.stopLiveIDScanning();

        // Update the scanning state to false.
        isScanning = false;

        // Check if a valid face image was captured and there is no error.
        if(idCardFace != null && errorResponse == null) {
            // Show the verifying state UI.
            showVerifyingState();

            // Call the SDK to verify the live ID.
            BlockIDSDK.getInstance()
                      .verifyLiveID(VerifyWalletLiveIDActivity.this,
                                    idCardFace, deviceID, sessionID, scanTag, extraInfo,
                                    new androidx.camera.lifecycle.d_2(this, 10));
        } else {
            // Handle any errors that occurred during the scanning process.
            handleVerificationError(errorResponse, ResetSDKMessages.FAILED_LIVEID_VERIFICATION_DURING_RESTORE.getMessage() + getRestoreFlowType());
        }
    }

    /**
     * Handles errors that occur during the Live ID verification process.
     * <p>
     * This method is called when the Live ID verification fails. It provides a user-friendly
     * error message and manages the UI state accordingly. It also logs the error and handles
     * the K_CONNECTION_ERROR code separately.
     *
     * @param errorResponse The error response from the SDK, containing details about the failure.
     * @param msg           The message passed on to the offline dialog's dismiss listener.
     */
    public final void handleVerificationError(ErrorManager.ErrorResponse  errorResponse, final String msg) {

        // Create and initialize a new ErrorDialog.
        ErrorDialog errorDialog = new ErrorDialog(VerifyWalletLiveIDActivity.this);
        // Counted before the branch, so connection errors use up attempts too.
        failureCount++;

        // Check if the error is a connection error.
        if(errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
            // Log the connection error event with details.
            EventLogger.getInstance(this) .logEvent("Live ID Verification",
                                                    "Restoration via " + getRestoreFlowType() + " Fail (" + "Code: " + errorResponse.getCode() + ", Message: " + (TextUtils.isEmpty(errorResponse.getMessage()) ? null : errorResponse.getMessage()) + ")");

            // Show a specific dialog for offline status; 2131230977 is the dialog's drawable resource id.
            errorDialog.showError(ResourceHelper.getDrawable(VerifyWalletLiveIDActivity.this,
                                                                                        2131230977),
                                  getString(R.string.label_your_are_offline),
                                  getString(R.string.label_please_check_your_internet_connection),
                                  new DismissVerifyListener(VerifyWalletLiveIDActivity.this,errorDialog, msg, errorResponse));
        } else {
            // Log the general failure event with the error message.

            EventLogger.getInstance(this) .logEvent("Live ID Verification",
                                                    "Restoration via " + getRestoreFlowType() + " Fail (" + "Message: " + (errorResponse == null || TextUtils.isEmpty(errorResponse.getMessage()) ? null : errorResponse.getMessage()) + ")");

            // Display the error message as a toast.
            ToastManager.getInstance()
                        .show(this, errorResponse != null ? errorResponse.getMessage() : getString(R.string.label_error), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            // Only the non-connection path hides the spinner and clears isVerifying, which
            // re-enables back presses.
            progressBar.setVisibility(View.GONE);
            pleaseWaitText.setVisibility(View.GONE);
            isVerifying = false;
            backButton.setClickable(true);

            // A threshold check: counts 1 and 2 restart scanning, and a count of 3 or more shows
            // the final dialog.
            if(failureCount >= 3) {
                // If the max number of failed attempts is reached, hide the scanner and show a failure dialog.
                scannerView.setVisibility(View.GONE);
                // The scanner and overlay are hidden so no further capture is offered behind the
                // dialog.
                overlayImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);

                // Show a final dialog indicating failure to restore.
                ErrorDialog dialog = new ErrorDialog(VerifyWalletLiveIDActivity.this);
                dialog.showError(null,
                                 getString(R.string.label_error),
                                 getString(R.string.label_live_id_failed_to_restore),
                                 new DialogDismissListener(VerifyWalletLiveIDActivity.this, dialog, 4));
            } else {
                // If attempts remain, show the scanner and restart the scanning process.
                scannerView.setVisibility(View.VISIBLE);
                overlayImage.setVisibility(View.VISIBLE);
                // Restarts on the existing helper with the same session id and tag as the first
                // scan.
                scannerHelper.startLiveIDScanning(sessionId, scanTag);
            }
        }
    }

    /**
     * Starts the Live ID scanning process if it's not already running.
     * <p>
     * This method first checks for necessary camera permissions. If permissions are not granted,
     * it requests them. If they are granted, it initializes and starts the Live ID scanner.
     */
    public final void startScanningIfPermitted() {

        // Check if a scan is not currently in progress.
        if(!isScanning) {
            // Check if the camera permissions are already granted.
            if(!PermissionUtils.hasPermissions(cameraPermissions, VerifyWalletLiveIDActivity.this)) {
                // If not, request the necessary permissions from the user.
                requestPermissions(cameraPermissions, 1009);
            } else {
                // If permissions are granted, update the UI and start the scanner.
                scannerView.setVisibility(View.VISIBLE);
                // The views are made visible before the helper is built over them. Each call that
                // reaches here builds a new helper.
                overlayImage.setVisibility(View.VISIBLE);

                // Initialize the LiveIDScannerHelper.
                scannerHelper = new LiveIDScannerHelper(this, scannerView, overlayImage, VerifyWalletLiveIDActivity.this);

                // Start the Live ID scanning process with the current session and tag.
                scannerHelper.startLiveIDScanning(sessionId, scanTag);

                // Update the scanning state to true.
                isScanning = true;
            }
        }
    }

    /**
     * Called when the liveness check has begun.
     * <p>
     * This method is invoked to signal that the biometric liveness detection process
     * has started. It updates the UI to reflect the verification state.
     */
    @Override
    public final void onLivenessCheckStarted() {

        // Skipped while finishing so the UI is not updated on a closing screen.
        if(!isFinishing()) {
            showVerifyingState();
        }
    }

    /**
     * Callback for the result of a permission request.
     * <p>
     * This method is called when the result for requesting permissions is received. It checks if the camera permission was granted
     * and, if so, initiates the Live ID scanning process.
     *
     * @param requestCode Identifier for the specific permission request.
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the permissions.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handle the permission results and check if the camera permission was granted.
        if(PermissionUtils.handlePermissionResults(requestCode, grantResults, cameraPermissions, this)) {
            // Re-entering still checks the permissions and isScanning, so a repeated result does
            // not start a second scanner.
            startScanningIfPermitted();
        }
    }

    /**
     * Called when the activity is starting.
     * <p>
     * This lifecycle callback starts the Live ID scanning process if it is not already running.
     */
    @Override
    public final void onStart() {

        super.onStart();
        // Runs on every return to the foreground. onStop stops the scan and clears isScanning, so
        // scanning resumes each time the screen becomes visible again.
        startScanningIfPermitted();
    }

    /**
     * Called when the activity is no longer visible to the user.
     * <p>
     * This lifecycle callback stops the Live ID scanning process if it is currently running.
     */
    @Override
    public final void onStop() {

        // The helper stays null until the camera permission is granted and scanning first starts,
        // hence the null check below.
        super.onStop();

        // Stop the live ID scanner if it has been initialized.
        if(scannerHelper != null) {
            // Stop the scanning process.
            scannerHelper.stopLiveIDScanning();

            // Update the scanning state to false.
            isScanning = false;
        }
    }

    /**
     * Determines the restoration flow type ("QR" or "Mnemonic Phrase").
     *
     * @return The restoration flow type, or null if none applies.
     */
    public final String getRestoreFlowType() {

        // Default flow type if none of the specific conditions are met.
        String restoreFlowType = null;

        // Check if the restoration flow was initiated from a QR.
        if(this.isQrRoute) {
            // QR is checked before mnemonic. There is no selfie route here, and null is returned
            // when neither flag is set.
            restoreFlowType = "QR";
        }
        // Check if the restoration flow was initiated from a Mnemonic.
        else if(this.isMnemonicRoute) {
            restoreFlowType = "Mnemonic Phrase";
        }
        return restoreFlowType;
    }

    /**
     * Updates the UI to indicate that the verification process is in progress.
     * <p>
     * This method shows a progress bar and a "verifying" message, while hiding other UI elements
     * like the message layout, scanner and error layout to provide clear feedback to the user.
     */
    public final void showVerifyingState() {
        // Hide the message layout and text.
        messageLayout.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        // Show the progress bar and the "please wait" text.
        progressBar.setVisibility(View.VISIBLE);
        // The back button is made unclickable, and isVerifying also blocks the system back press.
        pleaseWaitText.setVisibility(View.VISIBLE);
        // Disable the back button to prevent user interaction while verifying.
        backButton.setClickable(false);
        // Hide the scanner, the overlay and the error layout.
        scannerView.setVisibility(View.GONE);
        // The scanner is hidden while the SDK verifies. The retry path in handleVerificationError
        // makes it visible again.
        overlayImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        // Set the verifying state to true.
        isVerifying = true;
    }
}
