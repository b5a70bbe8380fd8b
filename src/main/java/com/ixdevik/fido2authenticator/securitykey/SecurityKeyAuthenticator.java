package com.ixdevik.fido2authenticator.securitykey;

import java.security.PublicKey;

/**
 * Key specific operations backed by a security key.
 */
public interface SecurityKeyAuthenticator {

    /**
     * Sign the message, applying the padding indicated by <code>paddingName</code>.
     * @param msg Data to authenticate.
     * @param paddingName Padding type.
     * @return Authenticated message.
     */
    byte [] authenticateWithDigest(byte[] msg, String paddingName);

    /**
     * Sign an already prepared digest.
     * @param msg Data to authenticate.
     * @param paddingName Padding type.
     * @return Authenticated message.
     */
    byte [] authenticatePresignedDigest(byte[] msg, String paddingName);

    /**
     * @return Certificate data.
     */
    byte[] retrieveCertificateData();

    /**
     * @return Public key handle.
     */
    PublicKey retrievePublicKey();
}
