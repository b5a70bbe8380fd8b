/*
 * A single adapter object stands in for several callback and functional interfaces at once. It
 * holds a target object and an integer type code, and together they decide what an incoming
 * callback does. Methods that switch on the type cast the target to the matching receiver and
 * forward the arguments; the other methods assume one fixed target class. Results from password
 * reset, wallet restore, API calls, configuration fetches and picker screens become dialogs,
 * toasts, navigation or calls to static delivery helpers, while the camera paths advance a
 * processing session's state and push rotation updates to surface edges.
 */
package app.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.Logger;
import app.dialogs.ActivityDismissListener;
import app.push.BaseActivity;
import resources.ResourceHelper;
import app.restore.ErrorDismissListener;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.SessionProcessorSurface;
import app.session.RequestOptions;
import app.session.SessionStates;
import androidx.core.util.Preconditions;
import androidx.camera.core.processing.SurfaceEdge;
import androidx.camera.core.processing.util.OutConfig;
import androidx.camera.core.impl.utils.TransformUtils;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.fido2.FIDO2Helper;
import com.ixdevik.blockid.sdk.fido2.FIDO2Observer;
import com.ixdevik.blockid.sdk.selfieRestoreWallet.SelfieRestoreManager;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.document.documentScan.ScanDismissDispatcher;
import com.ixdevik.kernel.ui.needHelp.NeedHelpActivity;
import com.ixdevik.kernel.ui.resetpassword.ResetPasswordActivity;
import com.ixdevik.kernel.ui.restore.viaQR.WalletContentsQRActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.SuccessDialog;
import com.ixdevik.kernel.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CallbackAdapter implements BlockIDSDK.ResetPasswordCallback, SurfaceRequest.TransformationInfoListener, SelfieRestoreManager.RestoreCallback, ApiResponseCallback,
        androidx.arch.core.util.Function, java.util.function.Predicate, ActivityResultCallback, BlockIDSDK.FetchConfigCallback {

    /**
     * Receiver of the callback; its runtime class must match what the invoked method and the type
     * code expect, or the cast throws ClassCastException.
     */
    public final Object target;
    /**
     * Branch selector for the methods that switch on it: 4 in onResetPasswordResponse, 8 in
     * onActivityResult, 3 and 5 in apiResponse; any other value takes that method's default
     * branch.
     */
    public final int type;

    /**
     * Both fields are final, so an instance keeps the same routing for its whole life.
     */
    public CallbackAdapter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onResetPasswordResponse(boolean result, ErrorManager.ErrorResponse error_response) {
        // Type 4 reuses this password-reset signature for a FIDO2 response and forwards both
        // arguments unchanged; every other type treats the target as the reset-password screen.
        switch (type) {
            case 4:
                ((BlockIDSDK.FIDO2Callback) target).onFIDO2Response(result, error_response);
                return;
            default:
                ResetPasswordActivity acti = (ResetPasswordActivity) target;
                Objects.requireNonNull(acti);
                if (result) {
                    Dialog d = new SuccessDialog(acti, acti.getResources().getString(R.string.label_pwd_reset_was_successful));
                    d.show();
                    // The follow-up step, which gets the screen and the dialog with code 5, runs
                    // 2000 ms later through a Handler created here on the calling thread's looper,
                    // so this callback must run on a thread that has a Looper.
                    new Handler().postDelayed(new ActivityRunnable(acti, d, 5), 2000);

                } else if (error_response.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                    // A connection error shows the offline dialog, and its dismiss dispatcher
                    // receives the screen and the dialog with code 2.
                    ErrorDialog d = new ErrorDialog(acti);
                    d.showError(ResourceHelper.getDrawable(acti, 2131230977),
                            acti.getString(R.string.label_your_are_offline),
                            acti.getString(R.string.label_please_check_your_internet_connection),
                            new ScanDismissDispatcher(acti, d, 2));
                } else if (error_response.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
                    // Unauthorized access restores the screen's UI, shows the server message and
                    // sends the user back to login.
                    acti.restoreUiState();
                    ToastManager.getInstance().show(acti, error_response.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
                    BaseActivity.redirectToLogin(acti);

                } else {
                    // For any other failure, the first password-policy description replaces the
                    // server message when the linked account has a non-empty list; each null check
                    // guards the next step of the chained access, and an empty or missing list
                    // falls back to the server message.
                    if (acti.linkedAccount != null && acti.linkedAccount.getPasswordPolicy() != null && acti.linkedAccount.getPasswordPolicy().descriptions != null && acti.linkedAccount.getPasswordPolicy().descriptions.size() > 0) {
                        acti.restoreUiState();
                        ToastManager.getInstance().show(acti, acti.linkedAccount.getPasswordPolicy().descriptions.get(0), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
                    } else {
                        acti.restoreUiState();
                        ToastManager.getInstance().show(acti, error_response.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);

                    }

                }
                return;

        }
    }

    @Override
    public final void onResult(boolean result, String responseMessage, ErrorManager.ErrorResponse error_response) {
        // Forwards the restore outcome unchanged to a static delivery helper; the type code plays
        // no part here.
        BlockIDSDK.deliverRestoreWalletResult((BlockIDSDK.RestoreWalletWithLiveIDCallback) target, result, responseMessage, error_response);
    }

    @Override
    public final Object apply(Object obj) {
        // Runs once the capture session has started; the Void input is ignored and the result is
        // always null.
        ProcessingSession session = (ProcessingSession) target;
        Void unused = (Void) obj;

        SessionSettings sessionSettings = session.settings;
        // The session must be in state 2 at this point, or checkState throws with the state's name
        // in its message.
        Preconditions.checkState(session.state == 2, android.support.v4.media.a_2.f("Invalid state state:").append(SessionStates.nameOf(session.state)).toString());
        List<DeferrableSurface> surfaces = session.sessionConfig.getSurfaces();
        ArrayList<SessionProcessorSurface> processorSurfaces = new ArrayList<>();
        // Every configured surface must be a SessionProcessorSurface; a single surface of another
        // kind throws IllegalStateException before any processor session is built.
        for (DeferrableSurface surface : surfaces) {
            Preconditions.checkState(surface instanceof SessionProcessorSurface, "Surface must be SessionProcessorSurface");
            processorSurfaces.add((SessionProcessorSurface) surface);
        }
        // The processor session is built before onCaptureSessionStarted is called on the
        // processor.
        session.processorSession = new ProcessorSession(sessionSettings, processorSurfaces);
        Logger.d("ProcessingCaptureSession", android.support.v4.media.a_2.f("== onCaptureSessinStarted (id = ").append(session.sessionId).append(")").toString());
        session.processor.onCaptureSessionStarted();
        // The state moves to 3 only after the processor has been told; options and capture
        // requests queued in the meantime are then replayed, with the options applied first.
        session.state = 3;
        RequestOptions trigger = session.pendingOptions;
        if (trigger != null) {
            session.applyOptions(trigger);
        }
        if (session.pendingCaptureRequests != null) {
            session.issueCaptureRequests(session.pendingCaptureRequests);
            // The queue is cleared after it is issued, so the same requests are not sent a second
            // time.
            session.pendingCaptureRequests = null;
        }
        return null;
    }

    @Override
    public final boolean test(Object obj) {
        // Predicate over JSON entries: the target is the id string to match, and the comparison
        // itself is left to matchesId.
        return BIDDocumentProvider.matchesId((String) this.target, (JSONObject) obj);
    }

    @Override
    public final void onActivityResult(Object obj) {
        // Type 8 passes the result straight to the FIDO2 observer; other types treat the target as
        // the help screen that collects picked attachments.
        switch (type) {
            case 8:
                ((FIDO2Observer) target).onActivityResult((ActivityResult) obj);
                return;
            default:
                NeedHelpActivity helpActivity = (NeedHelpActivity) target;
                ActivityResult activityResult = (ActivityResult) obj;
                Objects.requireNonNull(helpActivity);
                // Cancelled results, and results that carry no data, change nothing.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        // at most three attachments are kept
                        if (helpActivity.attachments.size() >= 3) {
                            ToastManager.getInstance().show(helpActivity, helpActivity.getString(R.string.label_maximum_3_attachments_can_be_added), ToastManager.ToastType.TOAST_TYPE_WARNING, Gravity.BOTTOM);
                        } else {
                            if (data.getClipData() != null) {
                                // A multi-select result is capped by the free slots. With 1
                                // attachment already kept and 5 items picked, min(5, 3 - 1) = 2
                                // items are added.
                                int count = Math.min(data.getClipData().getItemCount(), 3 - helpActivity.attachments.size());
                                for (int index = 0; index < count; index++) {
                                    Uri uri = data.getClipData().getItemAt(index).getUri();
                                    helpActivity.attachments.add(uri);
                                }
                            } else if (data.getData() != null && helpActivity.attachments.size() < 3) {
                                // A single-item result is added only while the list is below the
                                // cap.
                                helpActivity.attachments.add(data.getData());
                            }
                            // The list is redrawn after either branch, even when no item was
                            // added.
                            helpActivity.showAttachments(helpActivity.attachments);
                        }
                    }
                }
                return;
        }
    }

    @Override
    public final void onFetchConfigCallback(boolean z, String str, ErrorManager.ErrorResponse error_response) {
        // The loading views are hidden and the content shown before the outcome is handled, so the
        // failure path and the success path both start from the same layout.
        WalletContentsQRActivity activity = (WalletContentsQRActivity) this.target;
        activity.contentLayout.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.GONE);
        activity.waitText.setVisibility(View.GONE);
        if (!z) {
            // Offline errors get the offline dialog; any other error shows its own message with an
            // OK button.
            if (error_response.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                ErrorDialog d = new ErrorDialog(activity);
                d.showError(ResourceHelper.getDrawable(activity, 2131230977), activity.getString(R.string.label_your_are_offline),
                        activity.getString(R.string.label_please_check_your_internet_connection),
                        new ActivityDismissListener(activity, d, 6)
                );
            } else {
                String msg = error_response.getMessage();
                ErrorDialog d = new ErrorDialog(activity);
                d.showErrorWithButton(null, activity.getString(R.string.label_error), msg, activity.getString(R.string.label_ok), new ErrorDismissListener(activity, d, 2));
            }
            return;
        }
        try {
            JSONObject jsonResponse = new JSONObject(str);
            if (jsonResponse.has("data")) {
                JSONObject dataObj = jsonResponse.getJSONObject("data");
                // The config key comes from the package name with its dots replaced: a package
                // a.b.c looks up "mobile_app_configs.a_b_c".
                String ssoClientId = "mobile_app_configs." + activity.getPackageName().replace(".", "_");
                if (dataObj.has(ssoClientId)) {
                    JSONObject clientObj = dataObj.getJSONObject(ssoClientId);
                    if (clientObj.has("app")) {
                        JSONObject app = clientObj.getJSONObject("app");
                        if (app.has("origins_allowed_to_transfer")) {
                            JSONArray centralIssuers = app.getJSONArray("origins_allowed_to_transfer");
                            // Only a non-empty origins array leads to the origin list. A missing
                            // key at any level, or an empty array, falls through to
                            // showTransferQr(null).
                            if (centralIssuers.length() != 0) {
                                activity.filterAccountsByOrigins(centralIssuers);
                                return;
                            }
                        }
                    }
                }
            }
            // Reached when a key is missing at any level or the origins array is empty.
            activity.showTransferQr(null);
        } catch (Exception e) {
            // A malformed response takes a different path from a missing key: it reaches
            // filterAccountsByOrigins with null.
            activity.filterAccountsByOrigins(null);
        }
    }

    @Override
    public final void onTransformationInfoUpdate(SurfaceRequest.TransformationInfo info) {
        // `target` must map each output config to its surface edge. Every entry gets its own
        // transform.
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) target).entrySet()) {
            // The rotation is the request's rotation minus the output's own, negated when the
            // output mirrors. Example: a request at 90 and an output at 180 give -90, which
            // within360 turns into 270; if the output mirrors, the result is 90.
            int rotation = info.getRotationDegrees() - ((OutConfig) entry.getKey()).getRotationDegrees();
            if (((OutConfig) entry.getKey()).isMirroring()) {
                rotation = -rotation;
            }
            // within360 maps the value into the 0 to 359 range, so negative differences become
            // positive angles before the edge is updated.
            int normalized = TransformUtils.within360(rotation);
            ((SurfaceEdge) entry.getValue()).updateTransformation(normalized, -1);
        }
    }

    @Override
    public final void apiResponse(boolean result, String responseMessage, ErrorManager.ErrorResponse error_response, Object obj) {
        // Type 3 delivers a VP result with a String payload and type 5 a password policy; any
        // other type treats the payload as a registration response for an enrollment listener. The
        // payload cast follows the branch, so a mismatched type code throws ClassCastException.
        switch (type) {
            case 3:
                BlockIDSDK.deliverVPResult((BlockIDSDK.VPCallback) target, result, responseMessage, error_response, (String) obj);
                return;
            case 5:
                BlockIDSDK.deliverPasswordPolicyResult((BlockIDSDK.PasswordPolicyCallback) target, result, responseMessage, error_response, (BIDPasswordPolicy) obj);
                return;
            default:
                BIDAuthProvider.deliverEnrollmentResult((BIDDocumentProvider.IDocumentEnrollmentListener) target, result, responseMessage, error_response, (UserAPI.RegisterUserDataResponse) obj);
                return;
        }
    }


}
