package com.ixdevik.fido2authenticator.fido2.webauthn;

import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialType;

/**
 * Result of a WebAuthn create or get: the credential id (unpadded URL-safe Base64), its raw bytes
 * and the authenticator's response.
 */
public class CredentialPublicKey {
    private final String id;
    private final byte[] rawId;
    private final Response response;

    public CredentialPublicKey(String id, byte[] rawId, Response response) {
        this.id = id;
        this.rawId = rawId;
        this.response = response;
    }

    public static CredentialPublicKey create(String id, byte[] rawId, Response response) {
        return new CredentialPublicKey(id, rawId, response);
    }

    public String type() {
        return PublicKeyCredentialType.PUBLIC_KEY.type;
    }

    public String id() {
        return id;
    }

    public byte[] rawId() {
        return rawId;
    }

    public Response getResponse() {
        return response;
    }
}
