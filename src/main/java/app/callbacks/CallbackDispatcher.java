/*
 * Routes several asynchronous callbacks through one object that holds a target, a payload and an
 * integer kind. As a future resolver, kind 0 hooks the completer into a still-capture
 * configuration, and any other kind publishes the completer for a surface request. The three SDK
 * callbacks ignore kind and cast target and payload to the types they expect. Document
 * verification and config fetch are forwarded to static helpers, while the credential response
 * updates a credentials screen and then opens the add-credential screen or shows an error dialog.
 */
package app.callbacks;

import android.view.Gravity;
import android.view.View;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import app.push.BaseActivity;
import androidx.camera.core.SurfaceRequest;
import app.dialogs.ErrorDialogClickListener;
import androidx.camera.core.impl.CaptureConfig;
import resources.ResourceHelper;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ActivityDismissListener;
import com.ixdevik.kernel.ui.simbindingworkflow.SimBindingDismissListener;
import com.ixdevik.kernel.ui.verifiedcredentials.AddVCActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.VerifiableCredentialsActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ToastManager;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallbackDispatcher implements CallbackToFutureAdapter.Resolver,
        BlockIDSDK.IVerifyDocumentListener, BlockIDSDK.VCCallback, BlockIDSDK.FetchConfigCallback {
    /**
     * Its type depends on which callback fires, so the constructing code must pair target and
     * payload with that callback.
     */
    public final Object payload;
    public final Object target;
    /**
     * Read only by attachCompleter; the other callbacks never look at it.
     */
    public final int kind;

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // Only 0 selects the capture branch; any other value, negative included, takes the
        // surface-request branch.
        switch (kind) {
            case 0: {
                CapturePipeline.Task task = (CapturePipeline.Task)target;
                CaptureConfig.Builder builder = (CaptureConfig.Builder)payload;
                Objects.requireNonNull(task);
                // The completer is passed on to a capture callback, so the future is settled by
                // that callback and not by this method; the returned string only labels the
                // future.
                builder.addCameraCaptureCallback(new CompleterCaptureCallback(completer));
                return "submitStillCapture";
            }
            default: {
                SurfaceRequest surfaceRequest = (SurfaceRequest)target;
                AtomicReference atomicReference = (AtomicReference)payload;
                Objects.requireNonNull(surfaceRequest);
                // Storing the completer lets whoever holds the shared reference complete the
                // future later; the hash code in the label tells one request's futures from
                // another's.
                atomicReference.set(completer);
                return "SurfaceRequest-surface-recreation(" + surfaceRequest.hashCode() + ")";
            }
        }
    }

    @Override
    public final void onDocumentVerify(boolean bl, String string, ErrorManager.ErrorResponse errorResponse) {
        // Target comes first, then payload, then the callback's own arguments unchanged.
        BIDAuthProvider.verifyLiveIdResult((BIDAuthProvider)this.target, (BIDAuthProvider.IFaceComparisonListener)this.payload, bl, string, errorResponse);
    }

    @Override
    public final void onFetchConfigCallback(boolean bl, String string, ErrorManager.ErrorResponse errorResponse) {
        BlockIDSDK.checkRestoreWalletEnabled((BlockIDSDK)this.target, (BlockIDSDK.RestoreWalletEnabledCallback)this.payload, bl, string, errorResponse);
    }

    @Override
    public final void onVCResponse(boolean bl, String string, ErrorManager.ErrorResponse errorResponse) {
        boolean bl2;
        Intent intent;
        DialogInterface.OnDismissListener listener;
        VerifiableCredentialsActivity verifiableCredentialsActivity = (VerifiableCredentialsActivity)this.target;
        ErrorDialog errorDialog = (ErrorDialog)this.payload;
        // The content is restored and the progress views hidden before branching, so every outcome
        // below leaves the waiting state off.
        verifiableCredentialsActivity.childLayout.setVisibility(View.VISIBLE);
        verifiableCredentialsActivity.progressBar.setVisibility(View.GONE);
        verifiableCredentialsActivity.pleaseWaitText.setVisibility(View.GONE);
        if (!bl) {
            // An unauthorized response gets a toast and a redirect to login, and returns without
            // showing any dialog.
            bl2 = errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode();
            if (bl2) {
                ToastManager.getInstance().show(verifiableCredentialsActivity, errorResponse.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
                BaseActivity.redirectToLogin(verifiableCredentialsActivity);
                return;
            }
            // Any failure other than unauthorized or connection error gets a generic dialog with
            // an OK button; a connection error falls through to the offline dialog.
            if (errorResponse.getCode() != ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                errorDialog.showErrorWithButton(null, verifiableCredentialsActivity.getString(R.string.label_error), errorResponse.getMessage(), verifiableCredentialsActivity.getString(R.string.label_ok), new ErrorDialogClickListener(verifiableCredentialsActivity, errorDialog, 6));
                return;
            }
            Drawable drawable = ResourceHelper.getDrawable(verifiableCredentialsActivity, 2131230977);
            String string2 = verifiableCredentialsActivity.getString(R.string.label_your_are_offline);
            String string3 = verifiableCredentialsActivity.getString(R.string.label_please_check_your_internet_connection);
            listener = new ActivityDismissListener(verifiableCredentialsActivity, errorDialog, 4);
            errorDialog.showError(drawable, string2, string3, listener);
            return;
        }
        // A success is accepted only if the response parses as JSON with a "vc" key; malformed
        // JSON is treated the same as JSON without that key.
        try {
            bl2 = new JSONObject(string).has("vc");
        }
        catch (JSONException jSONException) {
            bl2 = false;
        }
        if (bl2) {
            // The raw response string is passed on unchanged under K_VC_DATA.
            intent = new Intent(verifiableCredentialsActivity, AddVCActivity.class);
            intent.putExtra("K_VC_DATA", string);
            verifiableCredentialsActivity.startActivity(intent);
            verifiableCredentialsActivity.animateForward();
            return;
        }
        Drawable drawable = ResourceHelper.getDrawable(verifiableCredentialsActivity, 2131231019);
        String string4 = verifiableCredentialsActivity.getString(R.string.label_unsupported_qr_code);
        String string5 = verifiableCredentialsActivity.getString(R.string.label_please_contact_customer_support_team);
        listener = new SimBindingDismissListener(verifiableCredentialsActivity, 1);
        errorDialog.showError(drawable, string4, string5, listener);
    }

    /**
     * Arguments are taken in the order target, payload, kind.
     */
    public CallbackDispatcher(Object object, Object object2, int n) {
        this.kind = n;
        this.target = object;
        this.payload = object2;
    }
}
