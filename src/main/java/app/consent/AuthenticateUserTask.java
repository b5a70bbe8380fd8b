/*
 * Runnable that sends one stored authentication request to BlockIDSDK.authenticateUser. The
 * session, session URL, scopes, credentials and origin come from the AuthRequestModel. The user
 * id, params map, coordinates and device id come from the task's own fields, and the WebAuthn
 * parameters come from the activity. The SDK reports back through an ActivityResultListener built
 * with the same activity and the value 11.
 */
package app.consent;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.ui.addaccount.AuthRequestModel;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;

import listeners.ActivityResultListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class AuthenticateUserTask
        implements Runnable {

    public final AuthenticatorActivity activity;
    public final String userId;
    public final HashMap params;
    public final AuthRequestModel requestModel;
    public final double latitude;
    public final double longitude;
    public final String deviceId;

    /**
     * The activity passed here (named fragment) serves as the SDK's context and as the target of
     * the result listener.
     */
    public AuthenticateUserTask(AuthenticatorActivity fragment, String userId, HashMap params, AuthRequestModel baseModel, double latitude, double longitude, String deviceId) {
        this.activity = fragment;
        this.userId = userId;
        this.params = params;
        this.requestModel = baseModel;
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        AuthenticatorActivity authenticatorClazz =activity;
        String strUserId= userId;
        HashMap hashMap = params;
        AuthRequestModel authRequestModel = requestModel;
        LinkedHashMap<String, Object> webAuthnParams = authenticatorClazz.webAuthnParams;
        // Coordinates are sent as strings, latitude first and then longitude. For example 0.0
        // becomes "0.0". The activity's current webAuthnParams are read when the task runs, not
        // when it is built.
        BlockIDSDK.getInstance().authenticateUser(
                authenticatorClazz,
                strUserId,
                authRequestModel.session,
                authRequestModel.sessionURL,
                authRequestModel.scopes,
                webAuthnParams,
                authRequestModel.creds,
                authRequestModel.getOrigin(),
                String.valueOf(latitude),
                String.valueOf(longitude),
                "1.20.20.67E68772",
                hashMap,
                deviceId,
                new ActivityResultListener(authenticatorClazz, 11));
    }
}
