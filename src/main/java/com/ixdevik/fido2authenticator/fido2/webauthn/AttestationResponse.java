/*
 * Carries the attestation format name, the authenticator data and the attestation statement bytes
 * as the response type of the CTAP2 command-and-response manager. The fields are final and hold
 * the given arrays without copying.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import com.ixdevik.fido2authenticator.fido2.ctap2.CTap2CommandAndResponseManager;

public class AttestationResponse extends CTap2CommandAndResponseManager.CTap2ResponseManager {
    
    private final String fmt;
    private final byte[] authData;
    private final byte[] attestationStatement;
    
    public AttestationResponse(
            String fmt,
            byte[] authData,
            byte[] attestationStatement)
    {
        // authData goes to the superclass constructor and is also kept here, where getAuthData
        // returns it.
        super(authData);
        this.fmt = fmt;
        this.authData = authData;
        this.attestationStatement = attestationStatement;
    }
    
    public static AttestationResponse create(String fmt, byte[] authData, byte[] attestationStatement) {
        return new AttestationResponse(fmt, authData, attestationStatement);
    }

    
    public byte[] getAttestationStatement() {
        return attestationStatement;
    }
    
    public byte[] getAuthData() {
        return authData;
    }
    
    public String getFmt() {
        return fmt;
    }
}
