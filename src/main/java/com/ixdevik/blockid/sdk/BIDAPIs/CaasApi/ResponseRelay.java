/*
 * Bridges six callback interfaces through one class that holds two untyped values, target and
 * payload, fixed at construction. Each callback method casts them to the pair its creator
 * supplied: a CaaSAPIs and callback for apiResponse, an SSNEnrollmentActivity and user-data map
 * for onEnrollment, a scope callback and map for onAssertionOutcome, a UserConsentActivity and
 * auth type for onVPResponse, two BigInteger bounds for subscribe, and an AtomicReference and
 * label for attachCompleter. An instance therefore serves only the interface it was built for;
 * calling another method casts to the wrong types and throws ClassCastException.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.CaasApi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper;
import com.ixdevik.blockid.sdk.scopeprovider.BIDScopesProvider;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.ssn.SSNDetailActivity;
import com.ixdevik.kernel.ui.ssn.SSNEnrollmentActivity;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import app.consent.ErrorDismissListener;
import app.consent.RequestFailedDismissListener;

import eventlog.EventLogger;

import theme.ThemeApplier;

import resources.ResourceHelper;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.web3j.utils.Flowables;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

public final class ResponseRelay implements ApiResponseCallback, BIDDocumentProvider.IDocumentEnrollmentListener, FlowableOnSubscribe<BigInteger>, CallbackToFutureAdapter.Resolver, FIDO2NativeHelper.AssertionCallback, BlockIDSDK.VPCallback {
    public final Object target;
    public final Object payload;

    @Override
    public void apiResponse(boolean result, String errorMessage, ErrorManager.ErrorResponse errorResponse, Object data) {
        // Relays the tenant discovery result from CaaSAPIs.fetchSD into deliverSD so the global
        // stage can begin.
        CaaSAPIs.deliverSDOn((CaaSAPIs) target, (ApiResponseCallback) payload, result, errorMessage, errorResponse, (CaaSAPIs.SDResponse) data);
    }

    @Override
    public void onEnrollment(boolean result, ErrorManager.ErrorResponse error) {
        SSNEnrollmentActivity ssnEnrollmentActivity = (SSNEnrollmentActivity)target;
        // userData must map firstName, middleName, lastName and dob to non-null values, since each
        // is converted with toString, and must map addresses to a String array.
        LinkedHashMap<String, Object> userData = (LinkedHashMap<String, Object>)payload;

        LinkedHashMap<String, Object> map = SSNEnrollmentActivity.verifyRequestParams;
        ssnEnrollmentActivity.hideProgress();
        if (result) {
            EventLogger.getInstance(ssnEnrollmentActivity).logEvent("SSN Enrolment", "Success");
            // On success the entered details go to the detail screen as intent extras, and this
            // activity then closes.
            Intent intent = new Intent(ssnEnrollmentActivity, SSNDetailActivity.class);
            intent.putExtra("firstName", userData.get("firstName").toString());
            intent.putExtra("middleName", userData.get("middleName").toString());
            intent.putExtra("lastName", userData.get("lastName").toString());
            intent.putExtra("dob", userData.get("dob").toString());
            intent.putExtra("addresses", (String[])userData.get("addresses"));
            ssnEnrollmentActivity.startActivity(intent);
            // The forward slide applies to the start above, so it is set before finish.
            ssnEnrollmentActivity.animateForward();
            ssnEnrollmentActivity.finish();
        } else {
            // On failure error must be non-null, because its code is read without a check; a
            // connection error shows the offline dialog, and any other error shows the
            // incomplete-enrollment dialog.
            if (error.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                ssnEnrollmentActivity.showOfflineDialog();
                EventLogger eventLogger = EventLogger.getInstance(ssnEnrollmentActivity);
                StringBuilder message = new StringBuilder("Fail (Code: ");
                // errorMessage holds the error's message only when b_2.i returns false, and null
                // otherwise; the builder, that message and ")" then go to
                // ThemeApplier.appendAndLog with the event name.
                String errorMessage = !androidx.core.app.b_2.i(error, message, ", Message: ") ? error.getMessage() : null;
                ThemeApplier.appendAndLog(message, errorMessage, ")", eventLogger, "SSN Enrolment");
            } else {
                EventLogger eventLogger = EventLogger.getInstance(ssnEnrollmentActivity);
                // Example: the logged text is "Fail (Message: " followed by the
                // incomplete-enrollment label and ")".
                StringBuilder message = new StringBuilder("Fail (Message: ");
                message.append(ssnEnrollmentActivity.getString(R.string.label_incomplete_enrollment)).append(")");
                eventLogger.logEvent("SSN Enrolment", message.toString());
                ssnEnrollmentActivity.showErrorDialog(ssnEnrollmentActivity.getString(R.string.label_error), ssnEnrollmentActivity.getString(R.string.label_incomplete_enrollment));
            }
        }
    }

    @Override
    public void onAssertionOutcome(boolean result, String errorMessage, ErrorManager.ErrorResponse errorResponse) {
        // Passes the assertion outcome, with the stored scope callback and map, to
        // BIDScopesProvider.deliverScopeResult.
        BIDScopesProvider.deliverScopeResult((BIDScopesProvider.ScopeCallback)target, (LinkedHashMap) payload, result, errorMessage, errorResponse);
    }

    @Override
    public void onVPResponse(boolean result, String vpResponse, ErrorManager.ErrorResponse errorResponse) {
        UserConsentActivity userConsentActivity = (UserConsentActivity)target;
        String authType = (String) payload;
        if (result) {
            // On success the consent screen returns RESULT_OK with location, user, presentation
            // and auth details, and with the auth request model serialized to JSON by Gson.
            Intent intent = new Intent();
            intent.putExtra("lat", userConsentActivity.latitude);
            intent.putExtra("lon", userConsentActivity.longitude);
            // The selected number is added only when non-empty, so readers of the result must
            // allow for it being absent.
            if(!TextUtils.isEmpty(userConsentActivity.selectedNumber)) {
                intent.putExtra("K_SELECTED_NUMBER", userConsentActivity.selectedNumber);
            }
            intent.putExtra("user_id", userConsentActivity.userId);
            intent.putExtra("K_VP_OBJECT", vpResponse);
            intent.putExtra("K_VC_TYPE", userConsentActivity.vcType);
            intent.putExtra("K_AUTH_FACTOR", userConsentActivity.mapFactorName(authType));
            intent.putExtra("authRequestModel", new Gson().toJson(userConsentActivity.authRequestModel));
            userConsentActivity.setResult(Activity.RESULT_OK, intent);
            userConsentActivity.finish();
        } else {
            ErrorDialog dialogHelper = new ErrorDialog(userConsentActivity);
            // Unlike onEnrollment, errorResponse may be null here; a null or non-connection error
            // goes to the generic dialog, with a null message when errorResponse is null.
            if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                String errorMessage = errorResponse.getMessage();
                int code = errorResponse.getCode();
                // The offline dialog's dismiss listener gets the activity, the dialog, the error
                // code and the message.
                dialogHelper.showError(ResourceHelper.getDrawable(userConsentActivity, R.drawable.main_logo_paper), userConsentActivity.getString(R.string.label_your_are_offline), userConsentActivity.getString(R.string.label_please_check_your_internet_connection), new RequestFailedDismissListener(userConsentActivity, dialogHelper, code, errorMessage));
            } else {
                dialogHelper.showErrorWithButton(null, null, errorResponse != null ? errorResponse.getMessage() : null, userConsentActivity.getString(R.string.label_ok), new ErrorDismissListener(userConsentActivity, dialogHelper, errorResponse));
            }
        }
    }

    public ResponseRelay(Object resolver, Object tag) {
        this.target = resolver;
        this.payload = tag;
    }

    @Override
    public void subscribe(FlowableEmitter<BigInteger> flowableSubscriber) {
        // Forwards every value, error and completion of the ascending web3j range from target to
        // payload to the emitter.
        Flowables.range((BigInteger) target, (BigInteger) payload, true).subscribe(flowableSubscriber::onNext, flowableSubscriber::onError, flowableSubscriber::onComplete);
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // Stores the completer in the shared AtomicReference so its holder can complete the future
        // later, and returns a debug label; example: payload "Preview" returns "Preview-Surface".
        AtomicReference reference = (AtomicReference) target;
        String label = (String) payload;
        reference.set(completer);
        return label + "-Surface";
    }
}
