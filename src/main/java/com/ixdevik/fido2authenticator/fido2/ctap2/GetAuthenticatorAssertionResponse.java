/*
 * Immutable holder for a decoded get-assertion reply: the credential bytes, authenticator data,
 * signature, optional user entity and credential count, plus the client data JSON that was sent
 * with the request. The listener fills it through create.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

public class GetAuthenticatorAssertionResponse extends CTap2CommandAndResponseManager.CTap2ResponseManager {

    private final byte[] authData;
    private final byte[] signature;
    /**
     * CBOR encoding of the credential value, or null when the reply had none.
     */
    private final byte[] credential;
    private final byte[] clientDataJSON;
    /**
     * Null when the reply carried no user map.
     */
    private final PublicKeyCredentialUser publicKeyCredentialUser;
    /**
     * Boxed so that a missing count can be stored as null.
     */
    private final Integer numberOfCredentials;

    public GetAuthenticatorAssertionResponse(final byte[] credential, final byte[] authData, final byte[] sig, final PublicKeyCredentialUser publicKeyCredentialUser, final Integer numberOfCredentials, final byte[] clientDataJSON) {
        // The client data JSON is also handed to the base class as its byte payload.
        super(clientDataJSON);
        this.credential = credential;
        this.authData = authData;
        this.signature = sig;
        this.publicKeyCredentialUser = publicKeyCredentialUser;
        this.numberOfCredentials = numberOfCredentials;
        this.clientDataJSON = clientDataJSON;
    }

    public byte[] getAuthData() {
        return authData;
    }

    public byte[] getClientDataJSON() {
        return clientDataJSON;
    }

    public byte[] getCredential() {
        return credential;
    }

    public Integer getNumberOfCredentials() {
        return numberOfCredentials;
    }

    public PublicKeyCredentialUser getPublicKeyCredentialUser() {
        return publicKeyCredentialUser;
    }

    public byte[] getSignature() {
        return signature;
    }

    /**
     * Factory with the same argument order as the constructor; it adds no defaults or checks.
     */
    public static GetAuthenticatorAssertionResponse create(final byte[] credential, final byte[] authData, final byte[] sig, final PublicKeyCredentialUser publicKeyCredentialUser, final Integer numberOfCredentials, final byte[] clientDataJSON) {
        return new GetAuthenticatorAssertionResponse(credential, authData, sig, publicKeyCredentialUser, numberOfCredentials, clientDataJSON);
    }
}
