/*
 * Starts a FIDO2 registration or authentication over NFC and delivers the result to a caller's
 * listener. registerFido2Key and authenticateFido2Key store the method, request JSON, origin and
 * PIN on the BIDSecurityKeyHelper singleton, keep the listener, then open NFCDiscoveringActivity.
 * The two callback methods later hand that listener either an error or a JSON response parsed with
 * Gson into PublicKeyCREDS. For this reason one of the start methods must run before either
 * callback.
 */
package com.ixdevik.fido2authenticator.fido2;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.ixdevik.fido2authenticator.nfc.NFCDiscoveringActivity;
import com.ixdevik.fido2authenticator.securitykey.BIDSecurityKeyHelper;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

public class Fido2AuthenticatorHelper {

    private static Fido2AuthenticatorHelper mSharedInstance;
    /**
     * Listener from the latest start call; a new start replaces it, so only the most recent
     * request's caller is notified.
     */
    private Fido2AuthenticatorListener mFido2AuthenticatorListener;

    private Fido2AuthenticatorHelper() {

    }

    public static Fido2AuthenticatorHelper getInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new Fido2AuthenticatorHelper();
        }
        return mSharedInstance;
    }


    public void authenticateFido2Key(final Activity activity, final String currentOrigin, final String assertionJsonString, final String clientKeyPin, final Fido2AuthenticatorListener fido2AuthenticatorListener) {
        mFido2AuthenticatorListener = fido2AuthenticatorListener;
        // The request settings go into the security key helper singleton before the activity
        // starts, since the launched intent carries no extras.
        BIDSecurityKeyHelper.getInstance().setFido2Method(BIDSecurityKeyHelper.Fido2Method.AUTHENTICATE);
        BIDSecurityKeyHelper.getInstance().setAssertionJsonString(assertionJsonString);
        BIDSecurityKeyHelper.getInstance().setCurrentOrigin(currentOrigin);
        BIDSecurityKeyHelper.getInstance().setClientKeyPin(clientKeyPin);
        Intent discoveringIntent = new Intent(activity, NFCDiscoveringActivity.class);
        activity.startActivity(discoveringIntent);
    }

    public void onNFCDiscoveryActivityExceptionCallback(FidoErrorManager.FidoAuthnErrorResponse fidoAuthnErrorResponse) {
        // Reaches the listener through the shared instance, which is this same object whenever
        // callers obtained it from getInstance.
        mSharedInstance.mFido2AuthenticatorListener.onFailure(fidoAuthnErrorResponse);
    }

    public void onNFCDiscoveryActivityResponseCallback(String response) {

        // Gson fills fields by matching JSON keys to field names: id, response and type, with the
        // nested Base64 strings under response. Keys absent from the response leave their fields
        // null.
        PublicKeyCREDS publicKeyCREDS = new Gson().fromJson(response, PublicKeyCREDS.class);

        mSharedInstance.mFido2AuthenticatorListener.onSuccess(publicKeyCREDS);
    }


    public void registerFido2Key(final Activity activity, final String currentOrigin, final String attestationJsonString, final String clientKeyPin, final Fido2AuthenticatorListener fido2AuthenticatorListener) {
        mFido2AuthenticatorListener = fido2AuthenticatorListener;
        // Same flow as authentication, but with the REGISTER method and an attestation request
        // JSON instead of an assertion one.
        BIDSecurityKeyHelper.getInstance().setFido2Method(BIDSecurityKeyHelper.Fido2Method.REGISTER);
        BIDSecurityKeyHelper.getInstance().setAttestationJsonString(attestationJsonString);
        BIDSecurityKeyHelper.getInstance().setCurrentOrigin(currentOrigin);
        BIDSecurityKeyHelper.getInstance().setClientKeyPin(clientKeyPin);
        Intent discoveringIntent = new Intent(activity, NFCDiscoveringActivity.class);
        activity.startActivity(discoveringIntent);
    }

    /**
     * Result shape read from the discovery response JSON. Its fields are only set by Gson, as
     * there are no setters or constructor arguments.
     */
    static public class PublicKeyCREDS {
        private String id;
        private PublicKeyCREDS.Response response;
        private String type;

        public String getId() {
            return this.id;
        }

        public PublicKeyCREDS.Response getResponse() {
            return this.response;
        }

        public String getType() {
            return this.type;
        }

        static public class Response {
            private String attestationObjectB64;
            private String authenticatorDataB64;
            private String clientDataJsonB64;
            private String signatureB64;

            public String getAttestationObjectB64() {
                return attestationObjectB64;
            }

            public String getAuthenticatorDataB64() {
                return authenticatorDataB64;
            }

            public String getClientDataJsonB64() {
                return clientDataJsonB64;
            }

            public String getSignatureB64() {
                return signatureB64;
            }
        }
    }

    public interface Fido2AuthenticatorListener {
        void onFailure(FidoErrorManager.FidoAuthnErrorResponse errorResponse);

        void onSuccess(PublicKeyCREDS publicKeyCREDS);
    }
}
