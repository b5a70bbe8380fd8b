/*
 * Handles the server's reply to a session auth request on the authenticator screen. Whatever the
 * outcome, it first clears the in-progress flag and hides the progress views. A successful body is
 * parsed as JSON into AuthRequestModel2, turned into an auth request for sessionUrl and passed to
 * checkUserAndProceed. Parse failures and error replies end in an error dialog. kind is stored but
 * never consulted.
 */
package session;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.apis.GetSessionAuthRequestApi;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.addaccount.AuthRequestModel2;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;

/**
 * Answer to the session request of a login notification (kind 3): the session's auth request goes
 * on to the user check, a failure is shown as an error.
 */
public final class SessionResponseCallback implements ApiResponseCallback<Object> {
    public final Object target;
    public final String sessionUrl;
    public final int kind;

    public SessionResponseCallback(Object target, String sessionUrl, int kind) {
        this.target = target;
        this.sessionUrl = sessionUrl;
        this.kind = kind;
    }

    @Override
    public final void apiResponse(boolean success, String message, ErrorManager.ErrorResponse errorResponse, Object response) {
        AuthenticatorActivity activity = (AuthenticatorActivity) target;
        // Cleared before the branch so that a new request can be started after either a success or
        // a failure.
        activity.isRequestInProgress = false;
        activity.progressBar.setVisibility(View.GONE);
        activity.pleaseWaitText.setVisibility(View.GONE);
        if (success) {
            try {
                // The cast means a non-string body throws here. An empty body makes fromJson
                // return null, so the next call throws. Both land in the catch, as malformed JSON
                // does, and show the invalid-payload dialog.
                AuthRequestModel2 requestModel = new Gson().fromJson((String) response, AuthRequestModel2.class);
                activity.checkUserAndProceed(requestModel.getAuthRequestModel(sessionUrl));
            } catch (Exception e) {
                activity.showErrorDialog(activity.getString(R.string.label_error), activity.getString(R.string.label_invalid_payload_received), R.drawable.ic_alert);
            }
            return;
        }
        // Falls back to the session-not-available message when no error object came or its message
        // is null or empty.
        String errorMessage = errorResponse == null || TextUtils.isEmpty(errorResponse.getMessage())
                ? GetSessionAuthRequestApi.SessionAuthRequestError.K_REQUESTED_SESSION_NOT_AVAILABLE.getMessage()
                : errorResponse.getMessage();
        activity.showErrorDialog(activity.getString(R.string.label_error), errorMessage, R.drawable.ic_alert);
    }
}
