package listeners;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.CreateAccessCodeResponse;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.scopeprovider.BIDScopesProvider;
import com.ixdevik.kernel.ui.email.EmailEnrollmentActivity;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import app.consent.LoginResponseHandler;

import java.util.LinkedHashMap;

/**
 * One listener class for several results; kind selects what target is and where the result goes:
 * 3 the created access code for an AccessCodeCallback, 5 the scope data for a GetScopeCallback,
 * 6 the redeemed e-mail access code for EmailEnrollmentActivity, then the e-mail document's
 * registration, 11 the answer to a login request approved on AuthenticatorActivity, shown on its
 * main thread.
 */
public final class ActivityResultListener implements ApiResponseCallback, BIDScopesProvider.ScopeCallback, BlockIDSDK.AddScepAccountCallback, BlockIDSDK.AuthenticateUserCallback, BIDDocumentProvider.IDocumentEnrollmentListener {
    public final int kind;
    public final Object target;

    public ActivityResultListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void apiResponse(boolean success, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
        BlockIDSDK.onCreateAccessCodeResult((BlockIDSDK.AccessCodeCallback) this.target, success, message, errorResponse, (CreateAccessCodeResponse) data);
    }

    @Override
    public final void onScopeData(LinkedHashMap<String, Object> scopeData) {
        BlockIDSDK.dispatchScopesAlternate((BlockIDSDK.GetScopeCallback) this.target, scopeData);
    }

    @Override
    public final void onScepAccountAdded(boolean success, ErrorManager.ErrorResponse errorResponse) {
        EmailEnrollmentActivity activity = (EmailEnrollmentActivity) this.target;
        if (success) {
            // The verified address, kept when its code was sent, is stored as the phone's number is.
            LinkedHashMap<String, Object> emailDocument = new LinkedHashMap<>();
            emailDocument.put("id", BlockIDSDK.getInstance().getDID() + ".email");
            emailDocument.put("type", "email");
            emailDocument.put("category", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
            emailDocument.put("email", SharedPrefsHelper.instance.getString("emailID"));
            BlockIDSDK.getInstance().registerDocument(activity, emailDocument, null, null, null, this);
        } else if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
            activity.showOfflineError(errorResponse);
        } else {
            activity.showVerificationError(errorResponse);
        }
    }

    @Override
    public final void onEnrollment(boolean success, ErrorManager.ErrorResponse errorResponse) {
        EmailEnrollmentActivity activity = (EmailEnrollmentActivity) this.target;
        if (success) {
            activity.goToHome();
        } else {
            activity.showVerificationError(errorResponse);
        }
    }

    @Override
    public final void onAuthenticateUser(boolean isSuccess, String userAccountId, ErrorManager.ErrorResponse error) {
        AuthenticatorActivity activity = (AuthenticatorActivity) this.target;
        activity.runOnUiThread(new LoginResponseHandler(activity, isSuccess, error));
    }
}
