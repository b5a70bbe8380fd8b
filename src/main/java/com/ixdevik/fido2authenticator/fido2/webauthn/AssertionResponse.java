/*
 * Holds the three byte arrays of an assertion result and leaves client data JSON to subclasses;
 * the arrays are stored and returned as given, with no copies.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

public abstract class AssertionResponse extends Response {
    
    private final byte[] authenticatorData;
    private final byte[] signature;
    private final byte[] userHandle;
    
    public AssertionResponse(
            byte[] authenticatorData,
            byte[] signature,
            byte[] userHandle
                            )
    {
        this.authenticatorData = authenticatorData;
        this.signature = signature;
        this.userHandle = userHandle;
    }
    
    public static AssertionResponse create(byte[] clientDataJson, byte[] authenticatorData, byte[] signature, byte[] userHandle) {
        // An anonymous subclass captures clientDataJson, so callers get a complete response
        // without defining their own subclass.
        return new AssertionResponse(authenticatorData, signature, userHandle) {
            @Override
            public byte[] clientDataJson() {
                return clientDataJson;
            }
        };
    }
    
    public byte[] getAuthenticatorData() {
        return authenticatorData;
    }
    
    public byte[] getSignature() {
        return signature;
    }
    
    public byte[] getUserHandle() {
        return userHandle;
    }
}
