/*
 * Bridges callbacks from several libraries and SDK listeners to one target object. Each interface
 * method casts target to the type it serves and forwards the event, so one instance is correct
 * only for the callback it was registered for. For activity results and document enrollment, kind
 * also picks the target type, and any unmatched kind falls to a default branch. Handlers mostly
 * update the target screen's views, finish it, or delegate to static helpers on other classes. The
 * object itself holds only the two final fields set at construction.
 */
package app.callbacks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.app.Dialog;
import android.os.Handler;

import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.documentScanner.DocumentScannerActivity;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.DialogDismissHandler;
import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;
import com.ixdevik.kernel.ui.document.documentDetails.DocumentDetailsActivity;
import com.ixdevik.kernel.ui.liveid.LiveIDInformationActivity;
import com.ixdevik.kernel.ui.resetpassword.ResetPasswordActivity;
import com.ixdevik.kernel.ui.userconsent.ConsentLiveIdVerificationActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.AddVCActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.VerifiableCredentialAdapter;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.utils.ToastManager;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.SuccessDialog;
import app.push.BaseActivity;
import app.nfc.NfcTagSession;
import app.surface.SurfaceLink;
import eventlog.EventLogger;
import app.functional.ValueCallback;
import resources.ResourceHelper;
import com.yubico.yubikit.android.ui.PromptActivityAccess;
import com.yubico.yubikit.android.ui.YubiKeyPromptActivity;

public final class ActivityEnrollmentCallback
implements androidx.concurrent.futures.CallbackToFutureAdapter.Resolver, Deferred.DeferredHandler, ApiResponseCallback, BlockIDSDK.PollSessionCallback, androidx.activity.result.ActivityResultCallback, BIDDocumentProvider.IDocumentEnrollmentListener, BIDAuthProvider.IFaceComparisonListener, VerifiableCredentialAdapter.CardSelectListener, ValueCallback {
    /**
     * Selects the branch in onActivityResult and onEnrollment; the other callbacks ignore it. In
     * onActivityResult, for example, kind 7 handles the live ID screen, kind 5 the data transfer
     * screen, and any other value the reset password screen.
     */
    public final int kind;
    /**
     * Receiver of every callback; its runtime type must match the interface method that will be
     * invoked, or the cast throws ClassCastException.
     */
    public final Object target;

    public ActivityEnrollmentCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object attachCompleter(androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer) {
        // The completer is stored on the pending surface so that object can resolve the future
        // later; the returned string is only the future's debug description, carrying the
        // surface's hash code.
        SurfaceLink.PendingSurface pendingSurface = (SurfaceLink.PendingSurface)this.target;
        pendingSurface.completer = completer;
        return "SettableFuture hashCode: " + pendingSurface.hashCode();
    }

    @Override
    public final void apiResponse(boolean success, String message, ErrorManager.ErrorResponse errorResponse, Object extra) {
        // Hands the result to a static SDK helper together with the session listener; extra must
        // be a String or null, since it is cast before the call.
        BlockIDSDK.notifySessionResponse((BlockIDSDK.GetNewSessionListener)this.target, success, message, errorResponse, (String)extra);
    }

    @Override
    public final void handle(Provider provider) {
        // Remote Config is available: the Crashlytics listener subscribes to its rollouts.
        FirebaseRemoteConfigInterop interop = (FirebaseRemoteConfigInterop) provider.get();
        // Subscribes the Crashlytics listener to rollout state for the "firebase" namespace; this
        // runs only once the deferred Remote Config provider is available, not at construction.
        interop.registerRolloutsStateSubscriber("firebase", (CrashlyticsRemoteConfigListener)this.target);
        Logger.getLogger().d("Registering RemoteConfig Rollouts subscriber");
    }

    @Override
    public final void invoke(Object object) {
        YubiKeyPromptActivity yubiKeyPromptActivity = (YubiKeyPromptActivity)this.target;
        NfcTagSession nfcTagSession = (NfcTagSession)object;
        // Passes the detected NFC session to the prompt screen along with a ScanTimeoutRunnable
        // built from both objects.
        PromptActivityAccess.onYubiKeyDevice(yubiKeyPromptActivity, nfcTagSession, new ScanTimeoutRunnable(yubiKeyPromptActivity, nfcTagSession, 7));
    }

    @Override
    public final void onActivityResult(Object object) {
        // Case 5 has no body and leaves the switch, reaching the data transfer code below; case 7
        // and default return before it.
        switch (this.kind) {
            default: {
                ResetPasswordActivity resetPasswordActivity = (ResetPasswordActivity)this.target;
                androidx.activity.result.ActivityResult resetResult = (androidx.activity.result.ActivityResult)object;
                // Only a cancelled result closes the reset screen; any other result code leaves it
                // open.
                if (resetResult.getResultCode() == Activity.RESULT_CANCELED) {
                    resetPasswordActivity.finish();
                }
                return;
            }
            case 7: {
                LiveIDInformationActivity liveIDInformationActivity = (LiveIDInformationActivity)this.target;
                androidx.activity.result.ActivityResult liveIdResult = (androidx.activity.result.ActivityResult)object;
                // Only RESULT_OK goes back from the live ID screen; other codes leave it showing.
                if (liveIdResult.getResultCode() == Activity.RESULT_OK) {
                    liveIDInformationActivity.onBackPressed();
                }
                return;
            }
            case 5: 
        }
        VIDToBIDDataTransferActivity vIDToBIDDataTransferActivity = (VIDToBIDDataTransferActivity)this.target;
        androidx.activity.result.ActivityResult transferResult = (androidx.activity.result.ActivityResult)object;
        // RESULT_OK restores accounts; every other code, cancel included, resets with the
        // data-transfer failure message and shows the unregistered state.
        if (transferResult.getResultCode() == Activity.RESULT_OK) {
            vIDToBIDDataTransferActivity.restoreAccounts();
        } else {
            vIDToBIDDataTransferActivity.resetAndShowUnregistered(ResetSDKMessages.BACK_PRESS_FROM_AUTH_REG_FAILED_DURING_DATA_TRANSFER.getMessage());
        }
    }

    @Override
    public final void onEnrollment(boolean success, ErrorManager.ErrorResponse errorResponse) {
        // Case 6 leaves the switch and reaches the document details code below; every other kind
        // is treated as the add-credential screen.
        switch (this.kind) {
            default: {
                AddVCActivity addVCActivity = (AddVCActivity)this.target;
                // The content is restored and the spinner hidden before any outcome is shown, so
                // the screen is usable again whichever branch runs.
                addVCActivity.childLayout.setVisibility(View.VISIBLE);
                addVCActivity.progressBar.setVisibility(View.GONE);
                addVCActivity.waitText.setVisibility(View.GONE);
                if (success) {
                    Dialog dialog = new SuccessDialog(addVCActivity, addVCActivity.getResources().getString(R.string.label_vc_added_successfully));
                    dialog.show();
                    // The dialog and the screen are handed to an ActionTask posted 2000 ms later
                    // on a Handler bound to the calling thread's looper.
                    new Handler().postDelayed(new ActionTask(addVCActivity, dialog, 7), 2000L);
                } else if (errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
                    ToastManager.getInstance().show(addVCActivity, errorResponse.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
                    BaseActivity.redirectToLogin(addVCActivity);
                } else if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                    ErrorDialog errorDialog = new ErrorDialog(addVCActivity);
                    errorDialog.showError(ResourceHelper.getDrawable(addVCActivity, 2131230977), addVCActivity.getString(R.string.label_your_are_offline), addVCActivity.getString(R.string.label_please_check_your_internet_connection), new DialogDismissHandler(addVCActivity, errorDialog, 7));
                } else {
                    addVCActivity.showError(errorResponse.getMessage());
                }
                return;
            }
            case 6: 
        }
        DocumentDetailsActivity documentDetailsActivity = (DocumentDetailsActivity)this.target;
        documentDetailsActivity.hideProgress();
        // Clearing saving lets a later save start again; it happens before either outcome is
        // handled.
        documentDetailsActivity.saving = false;
        if (!success) {
            documentDetailsActivity.handleError(errorResponse);
        } else {
            documentDetailsActivity.showVerifiedDialog();
        }
    }

    @Override
    public final void onFaceCompareResult(boolean success, ErrorManager.ErrorResponse errorResponse) {
        ConsentLiveIdVerificationActivity consentLiveIdVerificationActivity = (ConsentLiveIdVerificationActivity)this.target;
        // Success sets RESULT_OK, logs the flow label with Success, stops live ID scanning only
        // when a helper exists, and finishes. On failure the screen stays, with isCompleted set
        // back to false before the error is handled.
        if (success) {
            consentLiveIdVerificationActivity.setResult(Activity.RESULT_OK);
            EventLogger.getInstance(consentLiveIdVerificationActivity).logEvent("Live ID Verification", consentLiveIdVerificationActivity.getFlowLabel() + " Success");
            if (consentLiveIdVerificationActivity.liveIdScannerHelper != null) consentLiveIdVerificationActivity.liveIdScannerHelper.stopLiveIDScanning();
            consentLiveIdVerificationActivity.finish();
        } else {
            consentLiveIdVerificationActivity.progressBar.setVisibility(View.GONE);
            consentLiveIdVerificationActivity.pleaseWaitText.setVisibility(View.GONE);
            consentLiveIdVerificationActivity.isCompleted = false;
            consentLiveIdVerificationActivity.handleError(errorResponse);
        }
    }

    @Override
    public final void onPollSessionResponse(boolean success, String response, ErrorManager.ErrorResponse errorResponse) {
        // Forwards the poll result unchanged to the scanner screen's static handler.
        DocumentScannerActivity.forwardPollResult((DocumentScannerActivity)this.target, success, response, errorResponse);
    }
}
