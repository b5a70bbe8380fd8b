package com.ixdevik.fido2authenticator.fido2.webauthn;

import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import lombok.SneakyThrows;

public class RPIDUtils {

    /**
     * Determines a relying party ID from the origin.
     *
     * @param originUrl the relying party's origin URL
     * @param rpId      an optional custom relying party ID
     * @return the resulting relying party ID.
     * @throws IOException When the origin or RP ID are not valid.
     */
    @SneakyThrows
    public String determineRPId(String originUrl, String rpId) {
        URL origin;
        try {
            origin = new URL(originUrl);
        } catch (MalformedURLException e) {
            // Only the error message is carried over. @SneakyThrows lets this checked exception
            // leave without a throws clause.
            throw new IOException(FidoErrorManager.Error.MALFORMED_ORIGIN.getMessage());
        }

        String etld = origin.getHost();
        // With no rpId, the origin's host is returned unchanged.
        String effectiveRPID = etld;

        // A custom RP ID is allowed if it differs from the origin's host.
        if (rpId != null) {
            // Check if the RP ID matches the host, otherwise check if the host is a sub-domain of it, otherwise throw an error.
            if (etld.equals(rpId) || etld.endsWith("." + rpId)) effectiveRPID = rpId;
            else {
                // The dot is required, so host "login.example.com" passes with rpId "example.com"
                // but "notexample.com" does not. Case must match exactly.
                throw new IOException(FidoErrorManager.Error.RPID_IS_NOT_VALID.getMessage());
            }
        }

        return effectiveRPID;
    }

}
