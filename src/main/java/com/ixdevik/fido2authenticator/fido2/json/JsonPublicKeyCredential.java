/*
 * Serializes a CredentialPublicKey into JSON. publicKeyCredentialToJsonString builds an outer
 * object with type, id and a nested response object, and authenticatorResponseToJson fills that
 * nested object according to the response's runtime class. Every byte array is written as
 * unpadded, unwrapped URL-safe Base64 text, and any JSONException is rethrown as
 * IllegalArgumentException.
 */
package com.ixdevik.fido2authenticator.fido2.json;

import android.util.Base64;

import com.ixdevik.fido2authenticator.fido2.webauthn.AssertionResponse;
import com.ixdevik.fido2authenticator.fido2.webauthn.CredentialPublicKey;
import com.ixdevik.fido2authenticator.fido2.webauthn.Response;
import com.ixdevik.fido2authenticator.fido2.webauthn.WebAuthnAttestationResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPublicKeyCredential {

    private static final String K_ID = "id";
    private static final String K_TYPE = "type";
    private static final String K_RESPONSE = "response";
    //Attestation
    private static final String K_B64_CLIENT_DATA_JSON = "clientDataJsonB64";
    private static final String K_B64_ATTESTATION = "attestationObjectB64";
    //Assertion
    private static final String K_B64_AUTHENTICATOR_DATA = "authenticatorDataB64";
    private static final String K_B64_SIGNATURE = "signatureB64";
    private static final String K_B64_USER_HANDLE = "userHandleB64";


    private static String encodeToString(byte[] in) {
        return Base64.encodeToString(in, Base64.NO_WRAP + Base64.URL_SAFE + Base64.NO_PADDING);

    }


    private JSONObject authenticatorResponseToJson(Response response) {
        try {
            JSONObject jObj = new JSONObject();
            // The client data is written for every response type.
            jObj.put(K_B64_CLIENT_DATA_JSON, encodeToString(response.clientDataJson()));

            // The two instanceof checks are independent, so a response matching both classes gets
            // both sets of keys, and one matching neither gets only the client data.
            if (response instanceof WebAuthnAttestationResponse) {
                jObj.put(K_B64_ATTESTATION, encodeToString(((WebAuthnAttestationResponse) response).getAttestationObject()));
            }

            if (response instanceof AssertionResponse) {
                jObj.put(K_B64_AUTHENTICATOR_DATA, encodeToString(((AssertionResponse) response).getAuthenticatorData()));
                jObj.put(K_B64_SIGNATURE, encodeToString(((AssertionResponse) response).getSignature()));

                byte[] userHandle = ((AssertionResponse) response).getUserHandle();
                // A null user handle leaves the key out entirely instead of writing an empty or
                // null value.
                if (userHandle != null)
                    jObj.put(K_B64_USER_HANDLE, encodeToString(userHandle));
            }

            return jObj;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JSONObject publicKeyCredentialToJson(CredentialPublicKey credentialPublicKey) {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put(K_TYPE, credentialPublicKey.type());
            jObj.put(K_ID, credentialPublicKey.id());
            // The response goes in as a nested JSONObject, not a string, so the final text embeds
            // it as an object rather than as an escaped string.
            jObj.put(K_RESPONSE, authenticatorResponseToJson(credentialPublicKey.getResponse()));

            return jObj;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String publicKeyCredentialToJsonString(CredentialPublicKey credentialPublicKey) {
        return publicKeyCredentialToJson(credentialPublicKey).toString();
    }
}
