/*
 * Names the attestation preferences and turns a text value into one of them.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

public enum  AttestationPreference {
    NONE,
    INDIRECT,
    DIRECT;
    
    public static AttestationPreference fromString(String preference) {
        if (preference == null) {
            return NONE;
        }
        // Matching ignores case, and null or any unrecognized text gives NONE, so this never
        // returns null.
        switch (preference.toLowerCase()) {
            case "direct":
                return DIRECT;
            case "indirect":
                return INDIRECT;
            default:
                return NONE;
        }
    }
}
