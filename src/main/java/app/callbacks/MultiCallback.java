/*
 * Serves as one callback object for many unrelated SDK, camera, task and UI interfaces. Each
 * instance holds a single target, and each interface method casts that target to the type its
 * caller expects, so an instance only works for the interface it was created for. The kind index
 * is read only by apiResponse, which chooses between the SCEP renewal delivery and the VC response
 * dispatch. Most methods update the target activity, fragment or view holder: they hide progress
 * views, finish with RESULT_OK, or show offline and error messages chosen by the ErrorResponse
 * code. analyze also keeps a barcode scanner, created lazily and reused between frames.
 */
package app.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.camera.core.ImageAnalysis;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.ErrorResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.CreateAccessCodeResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.scep.SCEPCertificateManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.UserHomeFragment;
import com.ixdevik.kernel.ui.email.CheckEmailActivity;
import com.ixdevik.kernel.ui.email.EmailEnrollmentActivity;
import com.ixdevik.kernel.ui.enrollpin.EnrollPinActivity;
import com.ixdevik.kernel.ui.login.LiveIdVerificationActivity;
import com.ixdevik.kernel.ui.manageaccount.AccountsAdapter;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.SharedPrefsHelper;
import com.ixdevik.kernel.utils.SuccessDialog;
import com.ixdevik.kernel.utils.ToastManager;
import com.yubico.yubikit.android.ui.OtpActivity;

import branding.BrandingConfig;
import app.push.BaseActivity;
import app.ui.actions.CancelDialogListener;
import app.ui.listeners.DialogDismissListener;
import app.util.OutputConfig;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;
import cameracompat.CharacteristicsProvider;
import cameratasks.CameraAction;
import eventlog.EventLogger;
import java.util.function.Predicate;
import app.functional.ValueCallback;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;
import listeners.EnrollmentDismissListener;
import livecamera.LiveIdScanController;
import resources.ResourceHelper;
import scanlisteners.BarcodeSuccessListener;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.yubico.yubikit.android.transport.usb.UsbYubiKeyDevice;
import app.util.PrivateAccess;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unified callback implementation for various SDK interfaces.
 * Handles multiple interface types; the callback index selects the API response handler.
 */
public final class MultiCallback implements CharacteristicsProvider, CallbackToFutureAdapter.Resolver, Continuation, ApiResponseCallback, ValueCallback, BlockIDSDK.FetchConfigCallback, 
        BlockIDSDK.AccessCodeCallback, BIDDocumentProvider.IDocumentEnrollmentListener, BIDAuthProvider.IFaceComparisonListener, 
        BlockIDSDK.PasswordPolicyCallback, Predicate, ImageAnalysis.Analyzer, BlockIDSDK.IAccountRestoreListener {

    // Callback index selecting the handler used for API responses
    public final int kind;
    // Context object (e.g., Activity) containing the data or UI references
    public final Object target;
    // QR scanner client reused across analyzed frames
    private BarcodeScanner barcodeScanner;

    /**
     * @param kind Callback index selecting the API response handler
     * @param target Context object (e.g., Activity or Holder)
     */
    public MultiCallback(Object target, int kind) {
        // The type of target is not checked here. A mismatch shows up only as a ClassCastException
        // when the matching interface method runs.
        this.kind = kind;
        this.target = target;
    }

    /**
     * target must be a CameraCharacteristicsCompat here; any other target fails with ClassCastException
     * on the first lookup.
     */
    @Override
    public final Object getCharacteristic(CameraCharacteristics.Key key) {
        return ((CameraCharacteristicsCompat) target).get(key);
    }

    @Override
    public final void apiResponse(boolean z, String str, ErrorResponse errorResponse, Object obj) {
        // Routes the API response to the appropriate manager method based on the callback index
        switch (this.kind) {
            // Index 3 delivers to the SCEP certificate manager, with the target cast to
            // ApiResponseCallback and the payload cast to BIDLinkedAccount.
            case 3:
                SCEPCertificateManager.deliverRenewal(
                        (ApiResponseCallback) this.target,
                        z,
                        str,
                        errorResponse,
                        (BIDLinkedAccount) obj);
                return;
            // Every other index, including 0 and any unlisted value, goes to the VC response
            // dispatch with the payload cast to String. A non-null payload of another type throws
            // ClassCastException.
            default:
                BlockIDSDK.dispatchVCResponse(
                        (BlockIDSDK.VCCallback) this.target,
                        z,
                        str,
                        errorResponse,
                        (String) obj);
                return;
        }
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // target must be an OutputConfig. The completer is stored while holding that config's
        // lock, so code that synchronizes on the same lock sees the stored value.
        OutputConfig outputConfig = (OutputConfig) target;
        synchronized (outputConfig.lock) {
            outputConfig.terminationCompleter = completer;
        }
        // CallbackToFutureAdapter uses this returned string only as a debug label for the future.
        // It embeds the OutputConfig's toString.
        return "DeferrableSurface-termination(" + outputConfig + ")";
    }

    @Override
    public final Object then(Task task) {
        // target is the latch a caller waits on until the task is done, whatever its outcome.
        ((CountDownLatch) target).countDown();
        // The continuation produces null, and only the latch countdown carries meaning. Casting
        // fails unless target is a CountDownLatch.
        return null;
    }

    @Override
    public final void analyze(androidx.camera.core.ImageProxy imageProxy) {
        // target must be the LiveIdScanController that the success listener receives. The null
        // check fails fast, before any frame work starts.
        LiveIdScanController controller = ((LiveIdScanController) target);
        Objects.requireNonNull(controller);
        androidx.camera.core.ImageProxy frame = imageProxy;
        // Only frames whose getPlanes() array is non-empty are scanned; any other frame is closed at once
        // below.
        if (frame.getPlanes().length > 0) {
            Image image = frame.getImage();
            Objects.requireNonNull(image);
            // The rotation from the frame's ImageInfo is passed along, so the scanner handles the
            // image in its displayed orientation rather than in the sensor's.
            InputImage scanImage = InputImage.fromMediaImage(image, imageProxy.getImageInfo().getRotationDegrees());
            // 256 is the QR code format; the client is ML Kit's barcode scanner for that format.
            if (barcodeScanner == null) {
                BarcodeScannerOptions options = new BarcodeScannerOptions.Builder().setBarcodeFormats(256).build();
                barcodeScanner = BarcodeScanning.getClient(options);
            }
            // On this path the frame is not closed here. The proxy goes to both listeners, and the
            // Tasks API runs a complete listener after success and after failure alike.
            Task<List<Barcode>> task = barcodeScanner.process(scanImage);
            task.addOnSuccessListener(new BarcodeSuccessListener(controller, imageProxy)).addOnCompleteListener(new CameraAction(imageProxy, 13));
            return;
        }
        // CameraX holds an ImageProxy's buffer until it is closed, so a frame without planes is
        // closed right away instead of being dropped.
        frame.close();
    }

    @Override
    public void onAccessCodeResponse(boolean success, CreateAccessCodeResponse response, ErrorResponse errorResponse) {
        EmailEnrollmentActivity activity = (EmailEnrollmentActivity) target;
        Objects.requireNonNull(activity);
        // On success the typed email is stored under the emailID preference and sent as an extra
        // to CheckEmailActivity. The field is cleared only after both reads, because each read
        // takes the current field text.
        if (success) {
            String userEmail = activity.emailInput.getText().toString();
            SharedPrefsHelper.instance.putString("emailID", userEmail);
            Intent intent = new Intent(activity, CheckEmailActivity.class);
            intent.putExtra("emailID", activity.emailInput.getText().toString());
            activity.permissionLauncher.launch(intent);
            activity.emailInput.setText("");
            
        } else {
            // A null errorResponse skips the offline branch and goes to the verification error.
            // Only a connection-error code produces the offline message.
            if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                activity.showOfflineError(errorResponse);
            } else {
                activity.showVerificationError(errorResponse);
            }
        }
    }

    @Override
    public final void invoke(Object obj) {
        OtpActivity activity = (OtpActivity) target;
        UsbYubiKeyDevice connection = (UsbYubiKeyDevice) obj;
        // The activity's USB session counter goes up by one for every connection handed here.
        int count = PrivateAccess.<Integer>get(activity, "usbSessionCounter");
        // The counter field is named by a string, so renaming usbSessionCounter in OtpActivity
        // breaks this at runtime, not at compile time.
        PrivateAccess.set(activity, "usbSessionCounter", count + 1);
        androidx.appcompat.widget.e1_2 pendingAction = new androidx.appcompat.widget.e1_2(activity, 5);
        // The connection's close callback is set to an action built from the activity with index
        // 5, and a UI-thread task with index 2 is queued. Neither of them runs inside this method.
        connection.setOnClosed(pendingAction);
        activity.runOnUiThread(new ActivityUiTask(activity, 2));
    }

    @Override
    public final void onEnrollment(boolean success, ErrorResponse errorResponse) {
        EnrollPinActivity activity = (EnrollPinActivity) target;
        // The progress bar and the wait text are hidden first, for both outcomes.
        activity.progressBar.setVisibility(View.GONE);
        activity.pleaseWaitText.setVisibility(View.GONE);
        if (success) {
            EventLogger.getInstance(activity).logEvent("Pin Enrolment", "Success");
            activity.messageLayout.setVisibility(View.GONE);
            InputMethodManager imm =
                    (InputMethodManager)
                            activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = activity.getCurrentFocus();
            // hideSoftInputFromWindow needs a window token, which is taken from the focused view.
            // If no view has focus, requireNonNull throws a NullPointerException before the
            // workflow check.
            Objects.requireNonNull(currentFocus);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

            // Only the ENROLL_FRAG workflow shows the success dialog and keeps the activity open,
            // with a task given the activity and the dialog posted 2000 ms later. A null or any
            // other workflow returns RESULT_OK and finishes at once.
            if (activity.workflow != null
                    && activity.workflow.equals(EnrollPinActivity.WORKFLOW.ENROLL_FRAG)) {
                Dialog successDialog = new SuccessDialog(activity, activity.getResources().getString(R.string.label_pin_enrollment_success));
                successDialog.show();
                new Handler().postDelayed(new ActionTask(activity, successDialog, 6), 2000);
            } else {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else {
            EventLogger.getInstance(activity).logEvent("Pin Enrolment", "Failed");
            // The in-progress flag is cleared only on failure. On success the activity either
            // finishes or stays behind the dialog.
            activity.enrollInProgress = false;

            ErrorDialog errorDialog = new ErrorDialog(activity);
            // errorResponse is dereferenced without a null check on this branch, so a failed
            // enrollment must arrive with a non-null ErrorResponse.
            if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                Drawable image = ResourceHelper.getDrawable(activity, 2131230977);
                String offlineHeader = activity.getString(R.string.label_your_are_offline);
                String noNetMsg = activity.getString(R.string.label_please_check_your_internet_connection);
                errorDialog.showError(image, offlineHeader, noNetMsg,
                        new EnrollmentDismissListener(activity, errorDialog,
                                errorResponse,1));
            } else if (errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {

                // An unauthorized code shows the SDK message as a bottom error toast and then
                // redirects to login, with no dialog.
                ToastManager.getInstance().show(activity, errorResponse.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
                BaseActivity.redirectToLogin(activity);
            } else {
                String message = errorResponse.getMessage();
                // showFailureLabel replaces the SDK message with the generic PIN-enrollment-failed
                // text. Otherwise a null SDK message falls back to the registration-failed text.
                // For example, with showFailureLabel false and a null message,
                // label_pin_registration_failed is shown.
                if (activity.showFailureLabel) {
                    message = activity.getString(R.string.label_pin_enrollment_failed);
                }
                if (message == null) {
                    message = activity.getString(R.string.label_pin_registration_failed);
                }
                errorDialog.showError(null, activity.getString(R.string.label_error), message,
                        new DialogDismissListener(activity, errorDialog,
                                errorResponse,1));
            }
        }
    }

    @Override
    public final void onFaceCompareResult(boolean success, ErrorResponse errorResponse) {
        LiveIdVerificationActivity activity = (LiveIdVerificationActivity) target;
        activity.progressBar.setVisibility(View.GONE);
        activity.pleaseWaitText.setVisibility(View.GONE);
        // inProgress is cleared for both outcomes, after the progress views are hidden. Success
        // finishes with RESULT_OK, and failure passes the ErrorResponse to the activity's
        // showError.
        activity.inProgress = false;
        if (success) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.showError(errorResponse);
        }
    }

    @Override
    public void onFetchConfigCallback(boolean success, String response, ErrorResponse errorResponse) {
        UserHomeFragment fragment = (UserHomeFragment) target;
        // Both outcomes restore the logo card and hide the account update layout before anything
        // else happens.
        fragment.logoCard.setVisibility(View.VISIBLE);
        fragment.accountUpdateLayout.setVisibility(View.GONE);
        if (!success) {

            // A failure must carry a non-null errorResponse. A connection-error code shows the
            // offline dialog, and any other code shows an ErrorDialog with no image or title and
            // the SDK message.
            if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                fragment.showOfflineDialog();
            } else {
                String errorMessage = errorResponse.getMessage();
                ErrorDialog errorDialog = new ErrorDialog(fragment.requireActivity());
                errorDialog.showError(null, null, errorMessage,
                        new CancelDialogListener(fragment, errorDialog, 3));
            }
        } else {
            try {
                JSONObject responseObject = new JSONObject(response);
                JSONObject data = null;
                if (responseObject.has("data")) {
                    data = responseObject.getJSONObject("data");
                    // The key is built from the package name with dots replaced by underscores.
                    // For example, package com.example.app gives
                    // mobile_app_configs.com_example_app, which is looked up as one literal key,
                    // not as a nested path.
                    String appPackageDetailsKey = "mobile_app_configs." + fragment.requireActivity().getPackageName().replace(".", "_");
                    if (data.has(appPackageDetailsKey)) {
                        data = data.getJSONObject(appPackageDetailsKey);
                        if (data.has("app")) {
                            data = data.getJSONObject("app");
                            if (data.has("origins_allowed_to_transfer")) {
                                JSONArray tenantsAllowed = data.getJSONArray("origins_allowed_to_transfer");
                                // Only a present, non-empty origins_allowed_to_transfer array
                                // leads to account filtering, and the early return skips the
                                // launch below.
                                if (tenantsAllowed.length() != 0) {
                                    fragment.filterAccountsByTenants(tenantsAllowed);
                                    return;
                                }
                            }
                        }
                    }
                }
                // The transfer launches with null in these cases: a missing level along data,
                // package key, app and origins_allowed_to_transfer, or an empty array. Any
                // exception, such as unparseable JSON or a value of the wrong type, also ends in
                // the same null launch.
                fragment.launchTransfer(null);
            } catch (Exception e) {
                fragment.launchTransfer(null);
            }
        }
    }

    @Override
    public void onPasswordPolicyResponse(boolean success, BIDPasswordPolicy response, ErrorResponse errorResponse) {
        AccountsAdapter.AccountViewHolder holder = (AccountsAdapter.AccountViewHolder) target;
        // The reset and remove actions are enabled again and the spinner is hidden whatever the
        // result.
        holder.resetPasswordText.setEnabled(true);
        holder.removeAccountText.setEnabled(true);
        holder.progressBar.setVisibility(View.GONE);

        // response is read only when success is true, so a failed call may pass null. Success with
        // allowed true colors the reset text with secondary2, and every other case uses
        // secondary3.
        if (success && response.allowed) {
            holder.resetPasswordText.setTextColor(Color.parseColor(BrandingConfig.INSTANCE.colors.getSecondary2()));
        } else {
            holder.resetPasswordText.setTextColor(Color.parseColor(BrandingConfig.INSTANCE.colors.getSecondary3()));
        }
    }

    @Override
    public final void onAccountRestoreListener(boolean success, ErrorResponse errorResponse, String userId) {
        // The transferred wallet's data is restored: the user confirms with the primary auth next.
        VIDToBIDDataTransferActivity activity = (VIDToBIDDataTransferActivity) target;
        if (success) {
            activity.startPrimaryAuth();
        } else if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
            activity.showOfflineError(ResetSDKMessages.RESTORATION_FAILED_DURING_DATA_TRANSFER.getMessage(errorResponse.getCode(), errorResponse.getMessage()));
        } else {
            activity.showError(errorResponse.getMessage(), ResetSDKMessages.RESTORATION_FAILED_DURING_DATA_TRANSFER.getMessage(errorResponse.getCode(), errorResponse.getMessage()));
        }
    }

    @Override
    public final boolean test(Object obj) {
        // target is the id string compared against each element. A non-String target or a
        // non-JSONObject element throws ClassCastException.
        return BIDDocumentProvider.matchesId((String) target, (JSONObject) obj);
    }
}
