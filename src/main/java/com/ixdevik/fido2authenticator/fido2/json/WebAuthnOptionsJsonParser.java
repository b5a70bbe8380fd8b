/*
 * Turns WebAuthn options JSON into option objects using org.json. The two public methods each
 * parse the whole string. Required members are read with get methods, which throw JSONException
 * when missing, and optional members with opt methods that fall back to null, false or an empty
 * list. Both methods share descriptors for credential lists and decode for every binary field, and
 * decode reports Base64 errors as JSONException, so callers handle one exception type.
 */
package com.ixdevik.fido2authenticator.fido2.json;

import android.util.Base64;

import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialDescriptor;
import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialParameters;
import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialRp;
import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialType;
import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialUser;
import com.ixdevik.fido2authenticator.fido2.webauthn.AttestationPreference;
import com.ixdevik.fido2authenticator.fido2.webauthn.AuthenticatorAttachment;
import com.ixdevik.fido2authenticator.fido2.webauthn.AuthenticatorSelection;
import com.ixdevik.fido2authenticator.fido2.webauthn.CreatePublicKeyCredentialOptions;
import com.ixdevik.fido2authenticator.fido2.webauthn.PublicKeyCredentialRequestOptions;
import com.ixdevik.fido2authenticator.fido2.webauthn.UserVerificationRequirement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads WebAuthn creation and request options from their JSON form; binary fields (challenge, user
 * id, credential ids) are Base64, URL-safe or standard.
 */
public class WebAuthnOptionsJsonParser {

    /**
     * rp, user, user.id and challenge are required. timeout becomes null when absent, a missing
     * authenticatorSelection gives null, and requireResidentKey defaults to false.
     */
    public CreatePublicKeyCredentialOptions fromOptionsJsonMakeCredential(String json) throws JSONException {
        JSONObject options = new JSONObject(json);
        JSONObject rp = options.getJSONObject("rp");
        JSONObject user = options.getJSONObject("user");
        List<PublicKeyCredentialParameters> parameters = new ArrayList<>();
        JSONArray params = options.optJSONArray("pubKeyCredParams");
        // A missing pubKeyCredParams gives an empty list. Each entry needs alg, while type
        // defaults to PublicKeyCredentialType.PUBLIC_KEY's type string.
        for (int i = 0; params != null && i < params.length(); i++) {
            JSONObject param = params.getJSONObject(i);
            parameters.add(PublicKeyCredentialParameters.create(
                    PublicKeyCredentialType.fromString(param.optString("type", PublicKeyCredentialType.PUBLIC_KEY.type)),
                    param.getLong("alg")));
        }
        JSONObject selection = options.optJSONObject("authenticatorSelection");
        // The null check on selection avoids reading a missing object, and the has check on
        // timeout stops getLong from throwing when the member is absent.
        return new CreatePublicKeyCredentialOptions(
                PublicKeyCredentialRp.create(rp.optString("id", null), rp.optString("name", null), rp.optString("icon", null)),
                PublicKeyCredentialUser.create(decode(user.getString("id")), user.optString("name", null),
                        user.optString("displayName", null), user.optString("icon", null)),
                decode(options.getString("challenge")),
                parameters,
                options.has("timeout") ? options.getLong("timeout") : null,
                descriptors(options.optJSONArray("excludeCredentials")),
                selection == null ? null : AuthenticatorSelection.create(
                        AuthenticatorAttachment.fromString(selection.optString("authenticatorAttachment", null)),
                        selection.optBoolean("requireResidentKey", false),
                        UserVerificationRequirement.fromString(selection.optString("userVerification", null))),
                AttestationPreference.fromString(options.optString("attestation", null)));
    }

    /**
     * Only challenge is required here. rpId and userVerification fall back to null, and a missing
     * allowCredentials gives an empty list.
     */
    public PublicKeyCredentialRequestOptions fromOptionsJsonGetAssertion(String json) throws JSONException {
        JSONObject options = new JSONObject(json);
        return PublicKeyCredentialRequestOptions.create(
                decode(options.getString("challenge")),
                options.has("timeout") ? options.getLong("timeout") : null,
                options.optString("rpId", null),
                descriptors(options.optJSONArray("allowCredentials")),
                UserVerificationRequirement.fromString(options.optString("userVerification", null)));
    }

    /**
     * A null array, from a missing member, gives an empty list. Each entry needs an id, and
     * transports are passed as null.
     */
    private static List<PublicKeyCredentialDescriptor> descriptors(JSONArray array) throws JSONException {
        List<PublicKeyCredentialDescriptor> descriptors = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject descriptor = array.getJSONObject(i);
            descriptors.add(PublicKeyCredentialDescriptor.create(
                    PublicKeyCredentialType.fromString(descriptor.optString("type", PublicKeyCredentialType.PUBLIC_KEY.type)),
                    decode(descriptor.getString("id")), null));
        }
        return descriptors;
    }

    /**
     * Standard Base64 characters are rewritten to their URL-safe forms first, so a value in either
     * alphabet decodes with the URL_SAFE flag; for example a+b/ becomes a-b_.
     */
    private static byte[] decode(String value) throws JSONException {
        try {
            return Base64.decode(value.replace('+', '-').replace('/', '_'), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Android's Base64.decode signals bad input with IllegalArgumentException, and
            // rewrapping it keeps the declared JSONException contract.
            throw new JSONException("Invalid Base64 value: " + value);
        }
    }
}
