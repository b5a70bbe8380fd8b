/*
 * SCEP certificate callback that decides whether the authentication flow stops or continues. Only
 * a failed response with error code 401 stops it, showing an account-disabled alert. Every other
 * outcome, including failures with other codes, calls processAuthRequest on the activity with the
 * user id, params, request, coordinates and device id captured at construction.
 */
package app.consent;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.addaccount.AuthRequestModel;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;

import resources.ResourceHelper;

import java.util.HashMap;

public final class ScepResponseHandler
        implements BlockIDSDK.SCEPCertificateCallback {

    public final AuthenticatorActivity activity;
    public final String userId;
    public final HashMap params;
    public final AuthRequestModel request;
    public final double latitude;
    public final double longitude;
    public final String deviceId;

    public ScepResponseHandler(AuthenticatorActivity fragment, String userId, HashMap params, AuthRequestModel request, double latitude, double longitude, String deviceId) {
        this.activity = fragment;
        this.userId = userId;
        this.params = params;
        this.request = request;
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceId = deviceId;
    }

    @Override
    public final void onSCEPCertificateResponse(boolean response, ErrorManager.ErrorResponse errorResponse) {
        AuthenticatorActivity fragmentClazz = activity;
        String strUserId = userId;
        HashMap hashMap = params;
        AuthRequestModel baseModel = request;
        double latitude = this.latitude;
        // Because && short-circuits, errorResponse is read only when response is false, and is not
        // touched on success.
        if (!response && errorResponse.getCode() == 401) {
            fragmentClazz.showAlertDialog(ResourceHelper.getDrawable(fragmentClazz, 2131231019),
                    fragmentClazz.getString(R.string.label_account_disabled),
                    fragmentClazz.getString(R.string.label_Please_contact_your_administrator));
        } else {
            // The stored values are passed through unchanged, so processAuthRequest gets exactly
            // the inputs this handler was built with.
            fragmentClazz.processAuthRequest(strUserId, hashMap, baseModel, latitude, this.longitude, deviceId);
        }
    }
}
