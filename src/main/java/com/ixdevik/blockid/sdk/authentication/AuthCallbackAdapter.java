/*
 * Acts as one callback object for three different asynchronous results, holding an owner and a
 * payload whose real types depend on which callback interface it is used as. A linked-account
 * match result goes to BIDScopesProvider, a user API response goes to BIDAuthProvider's unenroll
 * handler, and an access-code validation result is handled here for the email enrollment screen.
 * Each method casts owner and payload to the types its path expects. An instance therefore works
 * only for the one callback whose pair it was built with; any other use throws ClassCastException.
 */
package com.ixdevik.blockid.sdk.authentication;

import app.util.CodecUtils;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.GetAccessCodeResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.scopeprovider.BIDScopesProvider;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.DismissDialogListener;
import com.ixdevik.kernel.ui.email.EmailEnrollmentActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import resources.ResourceHelper;
import listeners.ActivityResultListener;

import java.util.LinkedHashMap;

public final class AuthCallbackAdapter implements ApiResponseCallback, LinkedAccountResolver.BooleanCallback, BlockIDSDK.IADValidationCallback {

    /**
     * Data that travels with the owner: a BIDLinkedAccount, an unenrollment listener or an access
     * code string, depending on the callback.
     */
    public final Object payload;
    /**
     * Receiver of the result: a match callback, a LinkedHashMap or the email enrollment activity.
     */
    public final Object owner;


    public AuthCallbackAdapter(Object owner, Object payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onResult(boolean z) {
        BIDScopesProvider.invokeAccountCallback (
                (LinkedAccountResolver.MatchCallback) owner,
                (BIDLinkedAccount) payload,
                z
        );
    }

    @Override
    public final void apiResponse(boolean z, String errorMessageKey, ErrorManager.ErrorResponse errorResponse, Object data) {
        BIDAuthProvider.applyUnenrollPinResult(
                (LinkedHashMap) owner,
                (BIDDocumentProvider.IDocumentUnEnrollmentListener) payload,
                z,
                errorMessageKey,
                errorResponse,
                (UserAPI.RegisterUserDataResponse) data
        );
    }

    @Override
    public final void ifAdValidationRequired(boolean success, BIDGenericResponse bidGenericResponse, String s, ErrorManager.ErrorResponse errorResponse) {
        EmailEnrollmentActivity activity = (EmailEnrollmentActivity) owner;
        String accessCode = (String) payload;
        String emailPrefsKey = EmailEnrollmentActivity.emailPrefsKey;
        if (success) {
            // Redeems only when the UUID in the returned access-code data equals the code this
            // adapter was built with; on a mismatch the success is dropped and nothing is shown.
            if (((GetAccessCodeResponse) bidGenericResponse.getDataObject()).getUuid().equals(accessCode)) {
                // The activity's current coordinates are sent as strings with the push id and
                // provider, and the ActivityResultListener delivers the redemption result back to
                // the activity.
                BlockIDSDK.getInstance().redeemAccessCode(accessCode, String.valueOf(activity.latitude), String.valueOf(activity.longitude), 
                    CodecUtils.getPushId(), CodecUtils.getPushProvider(), "1.20.20.67E68772", new ActivityResultListener(activity, 6));
            }
        } else if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
            // Connection errors are checked first, so they get the offline message instead of the
            // generic verification error.
            activity.showOfflineError(errorResponse);
        } else if (errorResponse != null && errorResponse.getCode() == 401) {
            int code = errorResponse.getCode();
            ErrorDialog errorDialog = new ErrorDialog(activity);
            // The dialog text ends with the code, as in " (401).", and the button's listener
            // dismisses the dialog.
            errorDialog.showErrorWithButton(ResourceHelper.getDrawable(activity, R.drawable.ic_session_expired), activity.getString(R.string.label_error), activity.getString(R.string.label_internal_server_error) + " (" + code + ").", activity.getString(R.string.label_ok), new DismissDialogListener(errorDialog, 2));
        } else {
            // Reached for every other failure, including one whose errorResponse is null.
            activity.showVerificationError(errorResponse);
        }
    }
}
