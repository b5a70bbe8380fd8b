/*
 * Holds the parsed reply to a client PIN command: the key agreement as CBOR bytes, an optional PIN
 * token and an optional retry count. Missing fields are null, which is why retries is an Integer
 * and not an int.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import com.ixdevik.fido2authenticator.fido2.ctap2.CTap2CommandAndResponseManager;

public class ClientPinResponse extends CTap2CommandAndResponseManager.CTap2ResponseManager {
    
    private final byte[] keyAgreement;
    private final byte[] pinToken;
    private final Integer retries;
    
    public ClientPinResponse(
            byte[] keyAgreement,
            byte[] pinToken,
            Integer retries
    ){
        // keyAgreement is passed to the superclass constructor as well as kept in its own field
        // for getKeyAgreement.
        super(keyAgreement);
        this.keyAgreement = keyAgreement;
        this.pinToken = pinToken;
        this.retries = retries;
    }
    
    public static ClientPinResponse create(
            byte[] keyAgreement,
            byte[] pinToken,
            Integer retries
    ){
        return new ClientPinResponse(keyAgreement, pinToken, retries);
    }
    
    public byte[] getKeyAgreement() {
        return keyAgreement;
    }
    
    public byte[] getPinToken() {
        return pinToken;
    }
    
    public Integer getRetries() {
        return retries;
    }
}
