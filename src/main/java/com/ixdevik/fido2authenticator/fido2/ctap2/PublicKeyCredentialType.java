package com.ixdevik.fido2authenticator.fido2.ctap2;

/**
 * WebAuthn credential type; "public-key" is the only one defined.
 */
public enum PublicKeyCredentialType {
    PUBLIC_KEY("public-key");

    public final String type;

    PublicKeyCredentialType(String type) {
        this.type = type;
    }

    /**
     * Returns null for an unknown type.
     */
    public static PublicKeyCredentialType fromString(String type) {
        for (PublicKeyCredentialType value : values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return type;
    }
}
