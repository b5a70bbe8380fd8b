/*
 * A PrivateKey that holds no key bytes. It reports the algorithm given at construction, the fixed
 * format "CSK" and a null encoding, and carries the authenticator that does the key operations.
 */
package com.ixdevik.fido2authenticator.securitykey;

import java.security.PrivateKey;

public class SecurityKeyPrivateKeyManager implements PrivateKey {
    private static final String K_CSK = "CSK";
    private final String mAlgorithm;
    public SecurityKeyAuthenticator mSecurityKeyAuthenticator;

    /**
     * Private, so only code inside this class can create instances.
     */
    private SecurityKeyPrivateKeyManager(String mAlgorithm, SecurityKeyAuthenticator mSecurityKeyAuthenticator) {
        this.mAlgorithm = mAlgorithm;
        this.mSecurityKeyAuthenticator = mSecurityKeyAuthenticator;
    }

    @Override
    public String getAlgorithm() {
        return mAlgorithm;
    }

    @Override
    public String getFormat() {
        return K_CSK;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
