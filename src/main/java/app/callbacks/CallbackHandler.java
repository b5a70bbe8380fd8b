/*
 * One class that implements many callback interfaces: each interface method casts the captured
 * target to the type that callback expects and forwards its arguments there. Only apiResponse
 * reads kind, to pick among four SDK response relays. Because every method trusts the target's
 * type, an instance must only be registered for the interface whose cast matches its target. Any
 * other call fails with ClassCastException. The instance keeps no state beyond the two final
 * fields, so one object can serve as a single registration.
 */
package app.callbacks;

import android.app.Activity;
import android.view.View;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import config.ConfigHolder;
import app.fetch.ValueFetcher;
import app.store.ValueStore;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import app.util.CodecUtils;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.fido2.FIDO2NativeAPIs;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.DocumentEnrollmentManager;
import com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;
import com.ixdevik.kernel.ui.restore.RestoreOptionsActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimVerificationActivity;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import java.util.LinkedHashMap;
import java.util.Objects;

/**
 * Callback that forwards to its captured target; {@code kind} selects the
 * target for API responses.
 */
public final class CallbackHandler
        implements CallbackToFutureAdapter.Resolver, ValueFetcher.Source, Continuation, BlockIDSDK.FetchDocumentsCallback, ApiResponseCallback, BlockIDSDK.TenantCallback, ConfigHolder.Listener, BlockIDSDK.GetNewSessionListener, ActivityResultCallback {

    /**
     * Read only by apiResponse; the other methods ignore it, so its value matters only for API
     * response callbacks.
     */
    public final int kind;
    /**
     * Cast to a different concrete type in each method, so its runtime type must match the single
     * callback this instance is used for.
     */
    public final Object target;

    @Override
    public final void onTenantResponse(boolean succeeded, ErrorManager.ErrorResponse errorResponse, BIDTenant tenant) {
        VIDToBIDDataTransferActivity activity = (VIDToBIDDataTransferActivity) this.target;
        // On failure, errorResponse is dereferenced without a null check. A connection-error code
        // shows the offline message, and any other code shows the generic error with the server
        // message.
        if (succeeded) {
            activity.txtFetchingData.setText(R.string.label_fetching_data);
            // Continues the transfer by starting the wallet restore, with a MultiCallback of kind
            // 14 bound to the same activity as its callback.
            BlockIDSDK.getInstance().restoreUserDataFromWallet(new MultiCallback(activity, 14));
        } else if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
            activity.showOfflineError(ResetSDKMessages.REGISTER_TENANT_FAILED_DURING_DATA_TRANSFER.getMessage(errorResponse.getCode(), errorResponse.getMessage()));
        } else {
            activity.showError(errorResponse.getMessage(), ResetSDKMessages.REGISTER_TENANT_FAILED_DURING_DATA_TRANSFER.getMessage(errorResponse.getCode(), errorResponse.getMessage()));
        }
    }

    @Override
    public final void onActivityResult(Object output) {
        ActivityResult result = (ActivityResult) output;
        UserConsentActivity userConsentActivity = (UserConsentActivity) this.target;
        // Any code other than RESULT_OK, including cancel, is treated as a cancelled
        // authentication.
        if (result.getResultCode() == Activity.RESULT_OK) {
            String pin = "pin";
            userConsentActivity.onFactorSuccess(pin);
            return;
        }
        userConsentActivity.tryNextFactor();
    }

    @Override
    public final void onProceed() {
        RestoreOptionsActivity restoreOptionsActivity = (RestoreOptionsActivity) this.target;
        restoreOptionsActivity.selfieRecoverCard.setVisibility(View.VISIBLE);
    }

    /**
     * The parameters come in the order target then kind, the reverse of the field declarations.
     */
    public CallbackHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void apiResponse(boolean success, String message, ErrorManager.ErrorResponse error, Object response) {
        // Kinds 4, 5 and 6 return from their own cases. Any other value, for example 0 or 7,
        // leaves the switch and reaches the FIDO2 relay below. The response object is cast per
        // kind: to BaseAPIResponse for 4 and 6, to String for 5, and to FidoKeyLinkResponse
        // otherwise.
        switch (this.kind) {
            case 4: {
                BlockIDSDK.notifyResetPasswordResponse((BlockIDSDK.ResetPasswordCallback) this.target, success, message, error, (BaseAPIResponse) response);
                return;
            }
            case 5: {
                BlockIDSDK.relayDocumentSessionResponse((BlockIDSDK.DocumentSessionCallback) this.target, success, message, error, (String) response);
                return;
            }
            case 6: {
                DocumentEnrollmentManager.notifyEnrollmentResult((BIDDocumentProvider.IDocumentEnrollmentListener) this.target, success, message, error, (BaseAPIResponse) response);
                return;
            }
            default:
        }
        // Reached by every kind without a case above. This includes unexpected values, which then
        // fail the casts if target or response have other types.
        FIDO2NativeHelper.relayDeleteOutcome((FIDO2NativeHelper.KeyLinkCallback) this.target, success, message, error, (FIDO2NativeAPIs.FidoKeyLinkResponse) response);
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        CaptureSessionImpl captureSessionImpl = (CaptureSessionImpl) this.target;
        // Holding the session's lock makes the null check and the assignment one step. A second
        // attach before releaseCompleter is cleared fails checkState instead of overwriting the
        // first completer.
        synchronized (captureSessionImpl.lock) {
            CodecUtils.checkState(captureSessionImpl.releaseCompleter == null, "Release completer expected to be null");
            captureSessionImpl.releaseCompleter = completer;
            // CallbackToFutureAdapter uses the value returned from attachCompleter as the future's
            // description, so this string only labels the release future.
            return "Release[session=" + captureSessionImpl + "]";
        }
    }

    @Override
    public final Object then(Task task) {
        // target must be a Runnable, or this throws ClassCastException. It runs once the previous
        // task is done, whatever its outcome.
        ((Runnable) this.target).run();
        // Returns an already completed task with a null result, so a continuation chain moves on
        // at once and carries no value.
        return Tasks.forResult(null);
    }

    @Override
    public final Object fetchValue() {
        ValueStore store = (ValueStore) this.target;
        // Each call delegates to load on the store again; nothing is cached here.
        return store.load();
    }

    @Override
    public final void onFetchDocumentsCallback(boolean success, LinkedHashMap documents, ErrorManager.ErrorResponse error) {
        // The target must be an account restore listener; success, the ordered document map and
        // the error pass through unchanged.
        BlockIDSDK.dispatchRestoreUserDataResponse((BlockIDSDK.IAccountRestoreListener) this.target, success, documents, error);
    }

    @Override
    public final void onNewSessionReceived(boolean success, String sessionId, ErrorManager.ErrorResponse error) {
        // Hands the session id and outcome to the activity's static result handler, with the
        // activity captured as target.
        SimVerificationActivity.onPhoneEnrolmentResult((SimVerificationActivity) this.target, success, sessionId, error);
    }
}
