/*
 * One class serves three unrelated asynchronous replies, and the meaning of its three untyped
 * fields depends on which reply it was built for. For a match result the fields are the SDK
 * object, a list and a workstation origin. For a user-exists check they are an authenticator
 * activity, an auth request model and a String. For an IAL reply they are the SDK object, a
 * license and a key pair. Each method casts the fields to the types it expects, so an instance
 * must only receive its own kind of reply, or a non-null field throws ClassCastException.
 */
package app.callbacks;

import android.view.Gravity;
import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.WorkstationAuthOrigin;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.addaccount.AuthRequestModel;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.utils.ToastManager;

import java.util.List;
import java.util.Objects;

public final class AuthNotificationCallback implements BlockIDSDK.IALCallback, LinkedAccountResolver.MatchCallback, BlockIDSDK.CheckUserExistCallback {
    public final Object first;
    public final Object second;
    public final Object third;

    public AuthNotificationCallback(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // com.ixdevik.blockid.sdk.utils.LinkedAccountResolver.MatchCallback
    public final void onMatch(boolean status, BIDLinkedAccount linkedAccount, int index) {
        ((BlockIDSDK) this.first).onOfflineAuthAccountFound((List) this.second, (WorkstationAuthOrigin) this.third, status, linkedAccount, index);
    }

    @Override // com.ixdevik.blockid.sdk.BlockIDSDK.CheckUserExistCallback
    public final void onCheckUserExistCallback(boolean exists) {
        // requireNonNull makes a missing activity fail at once with a NullPointerException, before
        // either branch is taken.
        AuthenticatorActivity authenticatorActivity = (AuthenticatorActivity) this.first;
        AuthRequestModel authRequestModel = (AuthRequestModel) this.second;
        String str = (String) this.third;
        Objects.requireNonNull(authenticatorActivity);
        if (exists) {
            // Gson turns the request model into JSON, so the activity receives it as text
            // alongside the String field.
            authenticatorActivity.routeAuthRequest(new Gson().toJson(authRequestModel), str);
        } else {
            // When no such user exists, an error toast appears at the bottom of the screen and the
            // flow is then closed, so no request is routed.
            ToastManager.getInstance().show(authenticatorActivity, authenticatorActivity.getString(R.string.label_notification_is_for_account_is_not_linked_to_this_device), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            authenticatorActivity.closeFlow();
        }
    }

    @Override // com.ixdevik.blockid.sdk.BlockIDSDK.IALCallback
    public final void onIALResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse) {
        ((BlockIDSDK) this.first).onLicenseIALChecked((BIDLicense) this.second, (APIKeyPair) this.third, status, message, errorResponse);
    }
}
