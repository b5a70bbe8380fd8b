/*
 * Adapts six unrelated callback interfaces onto one owner and extra pair, and the interface method
 * that is called decides their types. Document verification and unenrollment results drive the SSN
 * enrollment and identity screens. FIDO2 results update the account verification screen. License
 * and well-known responses are chosen by mode. A setup failure goes to LiveIDProcessorBase.
 * Subscribing emits a BigInteger range between owner and extra.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.Gravity;

import app.push.BaseActivity;
import theme.ThemeApplier;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BIDAPIs.wellKnown.WellKnownAPI;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.LiveIDProcessorBase;
import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.camerapreviewoverlay.LiveIDGraphicOverlay;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.selfieRestoreWallet.LiveIDSelfieScannerActivity;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.MyIdentityActivity;
import com.ixdevik.kernel.ui.ssn.SSNEnrollmentActivity;
import com.ixdevik.kernel.ui.verifyaccount.AccountVerificationActivity;
import com.ixdevik.kernel.utils.LoadingDialog;
import com.ixdevik.kernel.utils.ToastManager;

import eventlog.EventLogger;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.utils.Flowables;

import com.google.android.gms.tasks.OnFailureListener;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

public final class ResultCallback implements ApiResponseCallback, OnFailureListener, BIDDocumentProvider.IDocumentUnEnrollmentListener, BlockIDSDK.IVerifyDocumentListener, BlockIDSDK.FIDO2Callback, FlowableOnSubscribe<BigInteger> {


    // selects which target apiResponse forwards to
    public final int mode;
    /**
     * This is the activity, SDK or processor that receives the result; its type depends on which
     * interface method is used.
     */
    public final Object owner;
    /**
     * This is the value paired with owner, such as an SSN string, a loading dialog, a key pair or
     * a range end.
     */
    public final Object extra;


    @Override
    public final void onDocumentVerify(boolean z, String str, ErrorManager.ErrorResponse errorResponse) {
        String str2;
        SSNEnrollmentActivity sSNEnrollmentActivity = (SSNEnrollmentActivity) this.owner;
        String str3 = (String) this.extra;
        Objects.requireNonNull(sSNEnrollmentActivity);
        JSONObject jSONObject = null;
        // On failure a code and message line is logged, progress is hidden, and the error is shown
        // as either the offline dialog or a generic error dialog.
        if (!z) {
            EventLogger eventLogger = EventLogger.getInstance(sSNEnrollmentActivity);
            StringBuilder f2 = android.support.v4.media.a_2.f("Fail (Code: ");
            // The message part of the log line is left null when this helper returns true.
            if (androidx.core.app.b_2.i(errorResponse, f2, ", Message: ")) {
                str2 = null;
            } else {
                str2 = errorResponse.getMessage();
            }
            ThemeApplier.appendAndLog(f2, str2, ")", eventLogger, "SSN Enrolment");
            sSNEnrollmentActivity.hideProgress();
            // When verification fails, the error response is dereferenced here, so it must not be
            // null at this point.
            if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                sSNEnrollmentActivity.showOfflineDialog();
            } else {
                sSNEnrollmentActivity.showErrorDialog(sSNEnrollmentActivity.getString(R.string.label_error), errorResponse.getMessage());
            }
        } else {
            try {
                // The SDK result string wraps a second JSON string, result, which holds the
                // certifications array.
                UserAPI.DocuVerifyResult docuVerifyResult = BIDUtil.JSONStringToObject(str, UserAPI.DocuVerifyResult.class);
                JSONObject jSONObject2 = new JSONObject(docuVerifyResult.result);
                JSONArray jSONArray = jSONObject2.getJSONArray("certifications");
                // Only the first certification is examined, and an empty array leaves it null.
                if (jSONArray.length() > 0) {
                    jSONObject = jSONArray.getJSONObject(0);
                }
                if (jSONObject == null) {
                    EventLogger.getInstance(sSNEnrollmentActivity).logEvent("SSN Enrolment", "Fail (Message: Certificate is null)");
                    sSNEnrollmentActivity.hideProgress();
                } else if (!jSONObject.getBoolean("verified") || jSONObject.getJSONObject("metadata").getJSONArray("verifiedPeople").length() != 1) {
                    sSNEnrollmentActivity.hideProgress();
                    EventLogger.getInstance(sSNEnrollmentActivity).logEvent("SSN Enrolment", "Fail (Message: Certificate is not verified)");
                } else {
                    // The single person record is enriched with the entered SSN, the certificate
                    // token and the authority, and proof_jwt is copied as proof only when present.
                    JSONObject jSONObject3 = jSONObject.getJSONObject("metadata").getJSONArray("verifiedPeople").getJSONObject(0);
                    jSONObject3.put("ssn", str3);
                    jSONObject3.put("certificate_token_value", jSONObject.getString("token"));
                    jSONObject3.put("proofedBy", jSONObject.getString("authority"));
                    if (jSONObject.has("proof_jwt")) {
                        jSONObject3.put("proof", jSONObject.getString("proof_jwt"));
                    }
                    sSNEnrollmentActivity.registerSsnDocument(jSONObject3);
                    // This return skips the incorrect SSN dialog below, which the null and
                    // unverified paths both reach.
                    return;
                }
                sSNEnrollmentActivity.showErrorDialog(sSNEnrollmentActivity.getString(R.string.label_incorrect_ssn_title), sSNEnrollmentActivity.getString(R.string.label_incorrect_ssn_message));
            } catch (Exception e2) {
                // Any JSON or conversion error, such as a missing token or metadata, ends here as
                // an incomplete enrollment.
                sSNEnrollmentActivity.hideProgress();
                sSNEnrollmentActivity.showErrorDialog(sSNEnrollmentActivity.getString(R.string.label_error), sSNEnrollmentActivity.getString(R.string.label_incomplete_enrollment));
            }
        }
    }

    @Override
    public final void subscribe(FlowableEmitter<BigInteger> emitter) {
        // Flowables.range with ascendingOrder false emits from extra down to owner, so owner 2 and
        // extra 4 give 4, 3, 2; every value, the error and completion are forwarded to the
        // emitter.
        Flowables.range((BigInteger) this.owner, (BigInteger) this.extra, false).subscribe(emitter::onNext, emitter::onError, emitter::onComplete);
    }

    @Override
    public final void onFIDO2Response(boolean z, ErrorManager.ErrorResponse errorResponse) {
        AccountVerificationActivity accountVerificationActivity = (AccountVerificationActivity) this.owner;
        String str = (String) this.extra;
        // Controls are re-enabled in both cases. Success is shown with the captured string, and a
        // failure shows the error.
        accountVerificationActivity.enableControls();
        if (z) {
            accountVerificationActivity.showSuccess(str);
        } else {
            // A null error response falls back to the generic something went wrong text.
            String message = errorResponse != null ? errorResponse.getMessage()
                    : accountVerificationActivity.getString(R.string.label_something_went_wrong);
            ToastManager.getInstance().show(accountVerificationActivity, message,
                    ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
        }
    }

    @Override
    public final void onUnEnrollment(boolean z, ErrorManager.ErrorResponse errorResponse) {
        MyIdentityActivity myIdentityActivity = (MyIdentityActivity) this.owner;
        // The loading dialog is dismissed before anything else, so it closes on every outcome.
        Dialog dialog = (LoadingDialog) this.extra;
        int i2 = MyIdentityActivity.DEFAULT_VALUE;
        Objects.requireNonNull(myIdentityActivity);
        dialog.dismiss();
        // On success both identification and personal assets are reloaded; on failure the codes
        // are checked in order as unauthorized (go to login), connection (offline dialog) and
        // anything else (info dialog with the message).
        if (z) {
            myIdentityActivity.reloadIdentificationAssets();
            myIdentityActivity.reloadPersonalAssets();
        } else if (errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
            BaseActivity.redirectToLogin(myIdentityActivity);
        } else if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
            myIdentityActivity.showOfflineDialog();
        } else {
            myIdentityActivity.showInfoDialog(myIdentityActivity.getString(R.string.label_error), errorResponse.getMessage());
        }
    }

    @Override
    public final void apiResponse(boolean z, String str, ErrorManager.ErrorResponse errorResponse, Object obj) {
        // Mode 0 sends a license check result to the SDK with the key pair, and every other mode
        // sends a well-known response to the selfie scanner with the SD response.
        switch(mode) {
            case 0:
                ((BlockIDSDK) this.owner).onLicenseChecked((APIKeyPair) this.extra, z, str, errorResponse, (BIDLicense) obj);
                break;
            default:
                ((LiveIDSelfieScannerActivity) this.owner).onWellKnownResponse((CaaSAPIs.SDResponse) this.extra, z, str, errorResponse, (WellKnownAPI.WellKnownResponse) obj);
        }
    }


    @Override
    public final void onFailure(Exception exc) {
        // The overlay in extra is passed along with the exception to the static setup-failure
        // handler.
        LiveIDProcessorBase.handleSetUpFailure((LiveIDProcessorBase) this.owner, (LiveIDGraphicOverlay) this.extra, exc);
    }

    /**
     * The arguments are stored as owner, extra and mode, and the mode matters only to apiResponse.
     */
    public ResultCallback(Object object, Object object2, int i2) {
        mode =i2;
        this.owner = object;
        this.extra = object2;
    }
}
