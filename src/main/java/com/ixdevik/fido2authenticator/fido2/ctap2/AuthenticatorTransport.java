/*
 * Maps the transport names "nfc" and "internal" to enum constants, with the transport field
 * holding each constant's name.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

public enum AuthenticatorTransport {

    NFC("nfc"),

    INTERNAL("internal");

    public final String transport;

    AuthenticatorTransport(String transport) {
        this.transport = transport;
    }

    /**
     * Matching ignores case and any other name yields null; a null argument throws
     * NullPointerException from toLowerCase.
     */
    public static AuthenticatorTransport fromString(String transport) {
        switch (transport.toLowerCase()) {
            case "nfc":
                return NFC;
            case "internal":
                return INTERNAL;
        }
        return null;
    }
}
