/*
 * Turns a ClientData into a compact JSON string with type, origin, challenge and hashAlgorithm
 * fields. The challenge bytes are first encoded as unpadded URL-safe Base64.
 */
package com.ixdevik.fido2authenticator.fido2.json;

import android.util.Base64;

import com.ixdevik.fido2authenticator.fido2.webauthn.ClientData;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonClientDataSerializer {

    private static final String K_TYPE = "type";
    private static final String K_ORIGIN = "origin";
    private static final String K_CHALLENGE = "challenge";
    private static final String K_HASH_ALG = "hashAlgorithm";

    private static String encodeToString(byte[] in) {
        // The flags are distinct bits, so adding them equals OR-ing them. The output has no line
        // breaks and no '=' padding, so 1 byte becomes 2 characters instead of 4.
        return Base64.encodeToString(in, Base64.NO_WRAP + Base64.URL_SAFE + Base64.NO_PADDING);

    }

    public String clientClientDataToJson(ClientData clientData) {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put(K_TYPE, clientData.getType());
            jObj.put(K_ORIGIN, clientData.getOrigin());
            jObj.put(K_CHALLENGE, encodeToString(clientData.getChallenge()));
            jObj.put(K_HASH_ALG, clientData.getHashAlgorithm());
            return jObj.toString();
        } catch (JSONException e) {
            // JSONException is a checked exception, so it is rethrown unchecked for callers.
            throw new IllegalArgumentException(e);
        }
    }
}
