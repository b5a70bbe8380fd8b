/*
 * Routes callbacks from several SDK, camera-result, task and transport interfaces to a single
 * stored target, which each callback method casts to the type it needs before acting on it or
 * forwarding to it. onActivityResult and apiResponse pick their behaviour from kind, while every
 * other callback ignores kind. An instance is only usable for the callback whose expected target
 * type matches what it was built with; any other cast fails with ClassCastException. apply is the
 * one heavier path: it sends a gzip-compressed JSON POST and maps the HTTP outcome to an
 * UploadBackend.Response carrying a status code, an optional redirect URL and a wait time.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.firebase.encoders.EncodingException;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.fido2.FIDO2NativeAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper;
import com.ixdevik.blockid.sdk.scopeprovider.BIDScopesProvider;
import com.ixdevik.blockid.sdk.selfieRestoreWallet.LiveIDSelfieScannerActivity;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.fido2authenticator.nfc.BIDNFCTagManager;
import com.ixdevik.fido2authenticator.nfc.NFCTransmission;
import com.ixdevik.fido2authenticator.securitykey.BIDSecurityKeyHelper;
import com.ixdevik.kernel.apis.fetchTenantInfo.FetchTenantInfoResponse;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.DialogDismissListener;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.restore.AccountRestorationActivity;
import com.ixdevik.kernel.ui.restore.viaQR.ScanWalletContentActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimVerificationActivity;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.AddVCActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.VerifiableCredentialsActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.utils.SuccessDialog;

import theme.ThemeApplier;
import app.callbacks.DocuVerifyCallback;
import backend.UploadBackend;
import branding.BrandingConfig;
import eventlog.EventLogger;
import com.google.android.datatransport.runtime.logging.Logging;
import com.google.android.datatransport.cct.internal.LogResponse;
import resources.ResourceHelper;
import com.google.android.datatransport.runtime.retries.Function;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class CallbackDispatcher implements Function, Continuation, BIDScopesProvider.ScopeCallback, ApiResponseCallback, BIDNFCTagManager.NfcTagListener, BlockIDSDK.CommunityInfoCallback, ActivityResultCallback, BlockIDSDK.TenantCallback, BIDDocumentProvider.IDocumentEnrollmentListener {

    /**
     * Selects the branch in onActivityResult (10, 11, 14, otherwise the default) and in
     * apiResponse (5, 6, otherwise the default); the other callbacks never read it.
     */
    public final int kind;
    /**
     * Object every callback casts and acts on; the type it must have depends on which callback
     * fires and, for the two switching methods, on kind.
     */
    public final Object target;

    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object result) {
        // Any kind not listed, including 5 or 6, reaches the default branch and must then hold a
        // VerifiableCredentialsActivity.
        switch (kind) {
            case 10: {
                ApplicationAuthActivity activity = (ApplicationAuthActivity) target;
                ActivityResult activityResult = (ActivityResult) result;
                int resultCode = activityResult.getResultCode();
                // Any result code other than RESULT_OK and RESULT_CANCELED does nothing here.
                if (resultCode == Activity.RESULT_OK) {
                    activity.showSuccessDialog("pin");
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    activity.finishAffinity();
                }
                break;
            }
            case 11: {
                AccountRestorationActivity activity = (AccountRestorationActivity) target;
                ActivityResult activityResult = (ActivityResult) result;
                // Only RESULT_OK commits the restore; cancellation and every other result code
                // reset the app through the else branch.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    activity.commitAndPreLinkAccounts();
                } else {
                    String message = ResetSDKMessages.BACK_PRESS_FROM_PRIMARY_AUTH.getMessage();
                    Object[] args = new Object[2];
                    String primaryAuth = BrandingConfig.current.appConstants.getPrimaryAuth();
                    // Maps the configured primary auth to a label: AUTH_DEVICE gives "Biometric",
                    // AUTH_PIN gives "PIN", anything else leaves null, which String.format prints
                    // as "null" if the message uses that argument.
                    args[0] = primaryAuth.equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE.name()) ? "Biometric"
                            : primaryAuth.equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_PIN.name()) ? "PIN" : null;
                    args[1] = activity.getRestoreFlowType();
                    // The formatted failure text feeds both the log detail for non-cancel results
                    // and the message shown after the reset.
                    String failure = String.format(message, args);
                    EventLogger logger;
                    String event;
                    String detail;
                    // Both branches log the same event name; only the detail differs, "Cancel
                    // Request" for a cancel versus the failure text for any other code.
                    if (activityResult.getResultCode() == Activity.RESULT_CANCELED) {
                        logger = EventLogger.getInstance(activity);
                        event = android.support.v4.media.a_2.f("Restoration via ").append(activity.getRestoreFlowType()).toString();
                        detail = "Cancel Request";
                    } else {
                        logger = EventLogger.getInstance(activity);
                        event = android.support.v4.media.a_2.f("Restoration via ").append(activity.getRestoreFlowType()).toString();
                        detail = androidx.core.app.b_2.h("Fail (Message: ", failure, ")");
                    }
                    logger.logEvent(event, detail);
                    // Runs for a cancel as well as a failure, so leaving the primary-auth screen
                    // always discards the restore.
                    activity.resetAndShowUnregistered(failure);
                }
                break;
            }
            case 14: {
                UserConsentActivity activity = (UserConsentActivity) target;
                ActivityResult activityResult = (ActivityResult) result;
                int resultCode = activityResult.getResultCode();
                // Result codes other than OK and CANCELED change nothing, including failCount.
                if (resultCode == Activity.RESULT_OK) {
                    activity.onFactorSuccess("face");
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Give up after the third cancelled attempt
                    if (++activity.failCount >= 3) {
                        activity.tryNextFactor();
                    } else if (activity.isFactorEnrolled("face")) {
                        activity.startFactor("face");
                    }
                }
                break;
            }
            default: {
                VerifiableCredentialsActivity activity = (VerifiableCredentialsActivity) target;
                ActivityResult activityResult = (ActivityResult) result;
                // The result code is not checked; any returned Intent, even from a cancel, opens
                // the add-credential screen.
                if (activityResult.getData() != null) {
                    activity.startActivity(new Intent(activity, AddVCActivity.class));
                    activity.animateForward();
                }
                break;
            }
        }
    }

    /**
     * Transport step run with an UploadBackend target and a Request message; connection and
     * encoding failures while writing become 500 and 400 responses instead of exceptions, while
     * failures after that propagate as IOException.
     */
    public final Object apply(Object message) throws IOException {
        UploadBackend backend = (UploadBackend) target;
        UploadBackend.Request input = (UploadBackend.Request) message;
        URL url = input.url;
        Logging.i("CctTransportBackend", "Making request to: %s", url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // Connecting is capped at a fixed 30 000 ms, while the read timeout comes from the backend
        // so callers can tune it.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(backend.readTimeout);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed here; 301, 302 and 307 are handed back with their Location so
        // the caller decides whether to resend.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.3.0"));
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = input.apiKey;
        // The key header is only sent when a key is present; a null key sends the request without
        // it.
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        try (OutputStream outputStream = httpURLConnection.getOutputStream();
             GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
            // The writer is left open; closing the streams above ends the request body
            backend.encoder.encode(input.body, new BufferedWriter(new OutputStreamWriter(gzipOutputStream)));
        } catch (ConnectException | UnknownHostException e) {
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new UploadBackend.Response(500, null, 0L);
        } catch (EncodingException | IOException e2) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e2);
            return new UploadBackend.Response(400, null, 0L);
        }
        // Reading the status happens only after the body streams are closed, which completes the
        // upload.
        int responseCode = httpURLConnection.getResponseCode();
        Logging.i("CctTransportBackend", "Status Code: %d", responseCode);
        Logging.d("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        Logging.d("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            return new UploadBackend.Response(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
        }
        // Any other non-200 code returns with no redirect and a zero wait, so the caller sees just
        // the status.
        if (responseCode != 200) {
            return new UploadBackend.Response(responseCode, null, 0L);
        }
        try (InputStream inputStream = httpURLConnection.getInputStream();
             InputStream responseStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
            // The JSON reply is parsed only for its next-request wait, which is returned to
            // throttle the following upload.
            long nextRequestMillis = LogResponse.fromJson(new BufferedReader(new InputStreamReader(responseStream))).getNextRequestWaitMillis();
            return new UploadBackend.Response(responseCode, null, nextRequestMillis);
        }
    }

    @Override
    public final void onScopeData(LinkedHashMap<String, Object> response) {
        // Hands the scope map to the SDK together with the target as the scope callback.
        BlockIDSDK.getScopes2((BlockIDSDK.GetScopeCallback) target, response);
    }

    @Override
    public final Object then(Task message) throws Exception {
        // Runs after the previous task, whatever its outcome, and completes with the callable's
        // result.
        return Tasks.forResult(((Callable) target).call());
    }

    @Override
    public final void apiResponse(boolean result, String callbackInfo, ErrorManager.ErrorResponse errorResponse, Object response) {
        // Each branch casts the untyped response to the model its handler expects: 5 a
        // user-registration response, 6 a FIDO key-link response, any other kind a CaaS SD
        // response.
        switch (kind) {
            case 5:
                BIDAuthProvider.registerLiveIdResult((BIDDocumentProvider.IDocumentEnrollmentListener) target, result, callbackInfo, errorResponse, (UserAPI.RegisterUserDataResponse) response);
                break;
            case 6:
                FIDO2NativeHelper.relayKeyOutcome((FIDO2NativeHelper.ResultCallback) target, result, callbackInfo, errorResponse, (FIDO2NativeAPIs.FidoKeyLinkResponse) response);
                break;
            default:
                LiveIDSelfieScannerActivity.onWalletApiResolved((LiveIDSelfieScannerActivity) target, result, callbackInfo, errorResponse, (CaaSAPIs.SDResponse) response);
                break;
        }
    }

    @Override
    public final void nfcTagDiscovered(NFCTransmission transmission) {
        // Passes each discovered tag straight to the security-key helper held as target.
        BIDSecurityKeyHelper.handleTagDiscovered((BIDSecurityKeyHelper) target, transmission);
    }

    @Override
    public final void onCommunityInfoResponse(boolean result, String callbackInfo, ErrorManager.ErrorResponse errorResponse) {
        // Adapts the community-info callback to the generic apiResponse shape expected by the
        // target.
        ApiResponseCallback apiResponseCallback = (ApiResponseCallback) target;
        if (!result) {
            // Failures require a non-null errorResponse; connection errors are rebuilt from
            // K_CONNECTION_ERROR's own code and message, while other errors pass through with
            // their message copied into callbackInfo.
            if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_CONNECTION_ERROR;
                apiResponseCallback.apiResponse(false, customErrors.getMessage(), new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()), null);
                return;
            } else {
                apiResponseCallback.apiResponse(false, errorResponse.getMessage(), errorResponse, null);
                return;
            }
        }
        // On success callbackInfo is JSON, parsed into FetchTenantInfoResponse; no error is
        // passed.
        apiResponseCallback.apiResponse(true, null, null, (FetchTenantInfoResponse) BIDUtil.JSONStringToObject(callbackInfo, FetchTenantInfoResponse.class));
    }

    @Override
    public final void onTenantResponse(boolean success, ErrorManager.ErrorResponse error, BIDTenant tenantInfo) {
        ScanWalletContentActivity scanWalletContentActivity = (ScanWalletContentActivity) target;
        // Both failure dialogs use the same registration-failed text built from the error's code
        // and message; a connection error gets the offline dialog, others the titled error dialog.
        if (!success) {
            if (error.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                scanWalletContentActivity.showOfflineDialog(ResetSDKMessages.REGISTRATION_FAILED_DURING_QR.getMessage(error.getCode(), error.getMessage()));
                return;
            } else {
                scanWalletContentActivity.showErrorDialog(error.getMessage(), ResetSDKMessages.REGISTRATION_FAILED_DURING_QR.getMessage(error.getCode(), error.getMessage()));
                return;
            }
        }
        // tenantInfo is not read; success just asks for the LiveID document by id and sends the
        // result to a DocuVerifyCallback of kind 18 on the same activity.
        ArrayList arrayList = new ArrayList();
        arrayList.add(BIDAuthProvider.K_LIVEID_DOCUMENT_ID);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", arrayList);
        BlockIDSDK.getInstance().fetchDocuments(hashMap, new DocuVerifyCallback(scanWalletContentActivity, 18));
    }

    @Override
    public final void onEnrollment(boolean z, ErrorManager.ErrorResponse errorResponse) {
        SimVerificationActivity activity = (SimVerificationActivity) target;
        if (!z) {
            ErrorDialog errorDialog = new ErrorDialog(activity);
            DialogDismissListener dismissListener = new DialogDismissListener(activity, errorDialog, 5);
            String noMessage = null;
            // A null errorResponse goes to the generic branch, which then shows the dialog with a
            // null message.
            if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                EventLogger logger = EventLogger.getInstance(activity);
                StringBuilder builder = android.support.v4.media.a_2.f("Fail (Code: ");
                ThemeApplier.appendAndLog(builder,
                        !androidx.core.app.b_2.i(errorResponse, builder, ", Message: ") ? errorResponse.getMessage() : noMessage, ")",
                        logger, "Phone Enrolment");
                // The offline dialog uses fixed offline strings and an icon rather than the
                // server's message.
                errorDialog.showError(ResourceHelper.getDrawable(activity, 2131230977), activity.getString(R.string.label_your_are_offline),
                        activity.getString(R.string.label_please_check_your_internet_connection), dismissListener);
            } else {
                EventLogger logger = EventLogger.getInstance(activity);
                String message = errorResponse != null ? errorResponse.getMessage() : null;
                ThemeApplier.appendAndLog(android.support.v4.media.a_2.f("Fail (Message: "),
                        !TextUtils.isEmpty(message) ? message : null, ")", logger,
                        "Phone Enrolment");
                errorDialog.showError(null, activity.getString(R.string.label_error), message, dismissListener);
            }
        } else {
            // On success the confirmation dialog stays up for 2000 ms before an ActionDispatcher
            // of kind 6 acts on the activity and dialog; Handler() binds to the calling thread's
            // Looper, so this must run on a Looper thread.
            Dialog dialog = new SuccessDialog(activity,
                    activity.getResources().getString(R.string.label_phone_has_been_verified));
            dialog.show();
            new Handler().postDelayed(new ActionDispatcher(activity, dialog, 6), 2000L);
        }
    }
}
