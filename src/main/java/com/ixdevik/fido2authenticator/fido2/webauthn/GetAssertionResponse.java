/*
 * Holds the decoded result of an authenticator get-assertion reply: the encoded credential,
 * authenticator data, signature, optional user and credential count, plus the client data JSON
 * bytes. It is filled once through the constructor or through the create factory, which only
 * forwards to it, and each value is exposed both by a getter and by a public mutable field.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import com.ixdevik.fido2authenticator.fido2.ctap2.CTap2CommandAndResponseManager;
import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialUser;

public class GetAssertionResponse extends CTap2CommandAndResponseManager.CTap2ResponseManager {
	public static GetAssertionResponse create(byte[] credential, byte[] authData, byte[] signature, PublicKeyCredentialUser user, Integer numberOfCredentials, byte[] clientDataJSON) {
		return new GetAssertionResponse(credential, authData, signature, user, numberOfCredentials, clientDataJSON);
	}

	public byte[] getAuthData() {
		return this.authData;
	}

	public byte[] getClientDataJSON() {
		return this.clientDataJSON;
	}

	public byte[] getCredential() {
		return this.credential;
	}

	public Integer getNumberOfCredentials() {
		return this.numberOfCredentials;
	}

	public PublicKeyCredentialUser getPublicKeyCredentialUser() {
		return this.publicKeyCredentialUser;
	}

	public byte[] getSignature() {
		return this.signature;
	}

	public byte[] authData;
	public byte[] clientDataJSON;
	public byte[] credential;
	public Integer numberOfCredentials;
	public PublicKeyCredentialUser publicKeyCredentialUser;
	public byte[] signature;

	public GetAssertionResponse(byte[] credential, byte[] authData, byte[] signature, PublicKeyCredentialUser publicKeyCredentialUser, Integer numberOfCredentials, byte[] clientDataJSON)  {
		// The client data JSON is handed to the parent response type and also kept in this class's
		// own field, so both refer to the same array.
		super(clientDataJSON);
		this.credential = credential;
		this.authData = authData;
		this.signature = signature;
		this.publicKeyCredentialUser = publicKeyCredentialUser;
		this.numberOfCredentials = numberOfCredentials;
		this.clientDataJSON = clientDataJSON;
	}
}
