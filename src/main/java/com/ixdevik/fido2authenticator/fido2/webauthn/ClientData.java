/*
 * Holds the type, challenge, origin and hash algorithm name of a client data record as immutable
 * fields.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

public class ClientData {
    
    private final String type;
    private final byte[] challenge;
    private final String origin;
    private final String hashAlgorithm;
    
    /**
     * The challenge array is stored by reference, so changing the caller's array later also
     * changes what getChallenge returns.
     */
    public ClientData(String type, byte[] challenge, String origin, String hashAlgorithm) {
        this.type = type;
        this.challenge = challenge;
        this.origin = origin;
        this.hashAlgorithm = hashAlgorithm;
    }
    
    public static ClientData create(String type, byte[] challenge, String origin, String hashAlgorithm) {
        return new ClientData(type, challenge, origin, hashAlgorithm);
    }
    
    public byte[] getChallenge() {
        return challenge;
    }
    
    public String getHashAlgorithm() {
        return hashAlgorithm;
    }
    
    public String getOrigin() {
        return origin;
    }
    
    public String getType() {
        return type;
    }
}
