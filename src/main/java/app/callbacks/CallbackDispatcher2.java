/*
 * Routes callbacks from CameraX, Play services tasks, the SDK and activity results to one target
 * object, casting it to the type each interface method expects. Each instance therefore serves the
 * single callback it was built for. Session, capture and task callbacks go straight to a static
 * helper, the stored completer or the wrapped Callable. Activity results, session generation and
 * credential responses update screen views and choose among success, offline and error paths from
 * the result code or error code.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.sessionapi.SessionApi;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.selfieRestoreWallet.LiveIDSelfieScannerActivity;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.DialogDismissHandler;
import com.ixdevik.kernel.ui.applicationhome.subviews.DismissActionListener;
import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;
import com.ixdevik.kernel.ui.email.EmailEnrollmentActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimSelectionActivity;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.utils.ToastManager;
import com.ixdevik.kernel.utils.ErrorDialog;
import app.capture.PictureRequest;
import app.push.BaseActivity;
import resources.ResourceHelper;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

/**
 * Forwards callbacks to the wrapped target; for activity results, kind selects the target type.
 */
public final class CallbackDispatcher2
        implements androidx.concurrent.futures.CallbackToFutureAdapter.Resolver, Continuation, ApiResponseCallback,
        androidx.activity.result.ActivityResultCallback, BlockIDSDK.GenerateNewSessionListener, BlockIDSDK.VCCallback {
    /**
     * Read only in onActivityResult: 4 picks the data transfer screen, 5 the email enrollment
     * screen, and any other value the authenticator screen.
     */
    public final int kind;
    public final Object target;

    public CallbackDispatcher2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // ---- apiResponse ----
    @Override
    public final void apiResponse(boolean success, String message, ErrorManager.ErrorResponse response, Object extra) {
        // extra is cast to String before the static helper sees it, so a non-String extra fails
        // here.
        LiveIDSelfieScannerActivity.onSessionPollResult((LiveIDSelfieScannerActivity) target, success, message, response, (String) extra);
    }

    // ---- attachCompleter ----
    @Override
    public final Object attachCompleter(androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer) {
        ((PictureRequest) target).captureCompleter = completer;
        // The completer is kept on the capture request so it can be resolved later; the fixed
        // string only labels the future for debugging.
        return "CaptureCompleteFuture";
    }

    // ---- then ----
    @Override
    public final Object then(Task previous) throws Exception {
        // Runs after the previous task, whatever its outcome; the callable supplies the next task.
        return ((Callable) target).call();
    }

    // ---- onActivityResult ----
    @Override
    public final void onActivityResult(Object output) {
        switch (kind) {
            case 4: {
                VIDToBIDDataTransferActivity vidActivity = (VIDToBIDDataTransferActivity) target;
                androidx.activity.result.ActivityResult result4 = (androidx.activity.result.ActivityResult) output;
                // RESULT_OK restores accounts; any other code shows the PIN could-not-be-verified
                // error with the matching reset message.
                if (result4.getResultCode() == Activity.RESULT_OK) {
                    vidActivity.restoreAccounts();
                } else {
                    vidActivity.showError(vidActivity.getString(R.string.label_pin_can_not_be_verified),
                            ResetSDKMessages.PIN_VERIFICATION_FAILED_DURING_DATA_TRANSFER.getMessage());
                }
                return;
            }
            case 5: {
                EmailEnrollmentActivity emailActivity = (EmailEnrollmentActivity) target;
                androidx.activity.result.ActivityResult result5 = (androidx.activity.result.ActivityResult) output;
                // Only RESULT_OK restores the email form and hides the waiting state; other codes
                // leave the screen unchanged.
                if (result5.getResultCode() == Activity.RESULT_OK) {
                    emailActivity.headerText.setVisibility(View.VISIBLE);
                    emailActivity.infoText.setVisibility(View.VISIBLE);
                    emailActivity.emailLayout.setVisibility(View.VISIBLE);
                    emailActivity.emailInput.setVisibility(View.VISIBLE);
                    emailActivity.continueButton.setVisibility(View.VISIBLE);
                    emailActivity.backImage.setVisibility(View.VISIBLE);
                    emailActivity.progressBar.setVisibility(View.GONE);
                    emailActivity.waitText.setVisibility(View.GONE);
                }
                return;
            }
            default: {
                AuthenticatorActivity activity = (AuthenticatorActivity) target;
                androidx.activity.result.ActivityResult result1 = (androidx.activity.result.ActivityResult) output;
                // OK without data is ignored, as is any code other than OK or cancelled. With
                // data, the authRequestModel extra, which may be null, is routed with a null
                // second argument.
                if (result1.getResultCode() == Activity.RESULT_OK && result1.getData() != null) {
                    Intent dataIntent = result1.getData();
                    activity.routeAuthRequest(
                            dataIntent.getStringExtra("authRequestModel"), null);
                } else if (result1.getResultCode() == Activity.RESULT_CANCELED) {
                    // The static deep link is cleared before closing, so code reading it
                    // afterwards finds null.
                    DeepLinkActivity.deepLinkUrl = null;
                    activity.closeFlow();
                }
                return;
            }
        }
    }

    // ---- onNewSessionGenerated ----
    @Override
    public final void onNewSessionGenerated(boolean success, String sessionId, SessionApi.GenerateNewSessionResponsePayload payload, ErrorManager.ErrorResponse response) {
        SimSelectionActivity simActivity = (SimSelectionActivity) target;
        // Trace: a failure with a connection error hides progress, shows the offline dialog and
        // returns, and any other failure hides progress and falls through to the verification
        // error at the end. Success with both ids non-empty stores them and returns. Success with
        // either id empty also ends in the verification error.
        if (!success) {
            simActivity.hideProgress();
            if (response.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                simActivity.showOfflineDialog();
                return;
            }
        } else if (!TextUtils.isEmpty(payload.sessionId) && !TextUtils.isEmpty(sessionId)) {
            simActivity.unusedText = payload.sessionId;
            simActivity.unusedText2 = sessionId;
            // Coming from phone verification, progress stays shown while message gateways load;
            // otherwise it is hidden here.
            if (simActivity.fromPhoneVerification) {
                simActivity.loadMessageGateways();
            } else {
                simActivity.hideProgress();
            }
            return;
        } else {
            simActivity.hideProgress();
        }
        simActivity.showVerificationError(false);
    }

    // ---- onVCResponse ----
    @Override
    public final void onVCResponse(boolean success, String vcData, ErrorManager.ErrorResponse errorResponse) {
        ScanQRCodeActivity qrActivity = (ScanQRCodeActivity) target;
        // The waiting views are hidden first, so every outcome below starts from the same screen
        // state.
        qrActivity.progressBar.setVisibility(View.GONE);
        qrActivity.pleaseWaitText.setVisibility(View.GONE);
        // Built up front but used only by the connection and generic error branches.
        ErrorDialog errorDialog = new ErrorDialog(qrActivity);

        if (success) {
            // A successful response still needs credential JSON; other data shows the unsupported
            // QR error instead of opening the add screen.
            if (qrActivity.isVerifiableCredentialJson(vcData)) {
                qrActivity.openAddVc(vcData);
            } else {
                qrActivity.showUnsupportedQrError();
            }
            return;
        }

        // Unauthorized access toasts the server message and redirects to login without using the
        // dialog.
        if (errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
            ToastManager.getInstance().show(qrActivity,
                    errorResponse.getMessage(),
                    ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            BaseActivity.redirectToLogin(qrActivity);
        } else if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
            errorDialog.showError(ResourceHelper.getDrawable(qrActivity,
                            2131230977),
                    qrActivity.getString(R.string.label_your_are_offline),
                    qrActivity.getString(R.string.label_please_check_your_internet_connection),
                    new DismissActionListener(qrActivity, errorDialog, 3));
        } else {
            // Any other error shows the server message in a dialog with an OK button and no icon.
            errorDialog.showErrorWithButton(null,
                    qrActivity.getString(R.string.label_error),
                    errorResponse.getMessage(),
                    qrActivity.getString(R.string.label_ok),
                    new DialogDismissHandler(qrActivity, errorDialog, 6));
        }
    }
}
