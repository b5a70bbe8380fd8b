/*
 * Pairs client data JSON bytes with attestation object bytes and meets the Response contract
 * through clientDataJson.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

public class WebAuthnAttestationResponse extends Response {

    private final byte[] clientDataJson;
    /**
     * Public and non-final, unlike clientDataJson, so it can be reassigned after construction, and
     * getAttestationObject then returns the new array.
     */
    public byte[] attestationObject;

    public WebAuthnAttestationResponse(byte[] clientDataJson, byte[] attestationObject) {
        this.attestationObject = attestationObject;
        this.clientDataJson = clientDataJson;
    }

    public static WebAuthnAttestationResponse create(byte[] clientDataJson, byte[] attestationObject) {
        return new WebAuthnAttestationResponse(clientDataJson, attestationObject);
    }

    public byte[] getAttestationObject() {
        return attestationObject;
    }

    @Override
    public byte[] clientDataJson() {
        return clientDataJson;
    }

}
