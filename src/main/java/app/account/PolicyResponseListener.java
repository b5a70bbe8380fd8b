/*
 * Receives the HTTP result of a password policy request for one linked account. On error it
 * derives a message and reports failure with the error code. On success it finds the account in
 * the stored linked-account list by user ID and origin, then passes the policy to
 * PasswordPolicyUpdateCallback. That callback's result reaches the caller through a
 * ResponseForwarder.
 */
package app.account;

import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;

import accounts.AccountHelper;

import errors.ApiError;

import handlers.ResponseForwarder;

import listener.HttpCallback;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class PolicyResponseListener implements HttpCallback {

    public final AccountHelper owner;
    public final BIDLinkedAccount account;
    public final ApiResponseCallback callback;

    public PolicyResponseListener(AccountHelper owner, BIDLinkedAccount linkedAccount, ApiResponseCallback apiResponseCallback) {
        this.owner = owner;
        this.account = linkedAccount;
        this.callback = apiResponseCallback;
    }

    @Override
    public final void onError(final ApiError apiError) {
        String errorMessage;
        String errorInString = apiError.errorBody;
        // A present body always decides the message. A body without a "message" field, or with
        // invalid JSON, yields null. For example, a body with only a code field gives null. The
        // error's own message is used only when there is no body at all.
        if (errorInString != null) {
            AccountHelper fetcher = this.owner;
            Objects.requireNonNull(fetcher);
            String parsedMessage = null;
            try {
                JSONObject jsonObject = new JSONObject(errorInString);
                if (jsonObject.has("message")) {
                    parsedMessage = jsonObject.getString("message");
                }
                errorMessage = parsedMessage;
            } catch (JSONException e) {
                errorMessage = null;
            }
        } else {
            errorMessage = apiError.getMessage();
        }

        final ApiResponseCallback apiResponseCallback = this.callback;
        apiResponseCallback.apiResponse(false, null,
                new ErrorManager.ErrorResponse(apiError.errorCode, errorMessage), null);
    }

    @Override
    public final void onResponse(Object response) {
        BIDPasswordPolicy bidPolicy = (BIDPasswordPolicy) response;

        AccountHelper fetcher = this.owner;
        BIDLinkedAccount linkedAcc = this.account;
        ApiResponseCallback callback = this.callback;
        BIDPasswordPolicy finalBidPolicy = bidPolicy;

        // The caller's callback is wrapped together with the policy and the constant 1, and this
        // forwarder, not the raw callback, is what the lookup chain reports to.
        ResponseForwarder forwarder = new ResponseForwarder(callback, finalBidPolicy, 1);

        Objects.requireNonNull(fetcher);
        // This one list is both searched and later updated and saved by
        // PasswordPolicyUpdateCallback.
        List linkedAccounts = (List) x0_2.g();
        LinkedAccountResolver.getInstance().findAccountByOrigin(linkedAcc.getUserId(), linkedAcc.getOrigin(), linkedAccounts, new PasswordPolicyUpdateCallback(forwarder, finalBidPolicy, linkedAccounts, linkedAcc));
    }
}
