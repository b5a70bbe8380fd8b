/*
 * Maps an attachment name to a value of this enum.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

public enum  AuthenticatorAttachment {
    PLATFORM,
    CROSS_PLATFORM;
    
    public static AuthenticatorAttachment fromString(String attachment) {
        if (attachment == null) {
            return null;
        }
        switch (attachment.toLowerCase()) {
            case "cross-platform": return CROSS_PLATFORM;
            case "platform": return PLATFORM;
            // Null or unrecognized text gives null, unlike AttestationPreference, so callers must
            // handle a missing attachment.
            default: return null;
        }
    }
}
