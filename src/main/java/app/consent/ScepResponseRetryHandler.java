/*
 * Callback with the same logic as ScepResponseHandler. A failed SCEP certificate response with
 * error code 401 ends in the account-disabled alert. Any other result continues into
 * processAuthRequest, using the request data stored when this handler was created.
 */
package app.consent;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.addaccount.AuthRequestModel;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;

import resources.ResourceHelper;

import java.util.HashMap;

public final class ScepResponseRetryHandler
        implements BlockIDSDK.SCEPCertificateCallback {

    public final AuthenticatorActivity activity;
    public final String userId;
    public final HashMap params;
    public final AuthRequestModel request;
    public final double latitude;
    public final double longitude;
    public final String deviceId;

    public ScepResponseRetryHandler(AuthenticatorActivity fragment, String userId, HashMap params, AuthRequestModel request, double latitude, double longitude, String deviceId) {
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
        // The success flag is checked first, so errorResponse is only consulted for a failure; a
        // successful response never reads it.
        if (!response && errorResponse.getCode() == 401) {
            fragmentClazz.showAlertDialog(ResourceHelper.getDrawable(fragmentClazz, 2131231019),
                    fragmentClazz.getString(R.string.label_account_disabled),
                    fragmentClazz.getString(R.string.label_Please_contact_your_administrator));
        } else {
            // Latitude comes from the local copy and longitude straight from the field; both hold
            // the constructor values.
            fragmentClazz.processAuthRequest(strUserId, hashMap, baseModel, latitude, this.longitude, deviceId);
        }
    }
}
