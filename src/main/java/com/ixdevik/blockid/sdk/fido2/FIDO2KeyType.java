package com.ixdevik.blockid.sdk.fido2;

import androidx.annotation.Keep;

/**
 * Kind of FIDO2 authenticator: one built into the device (platform) or an external key (cross-platform).
 */
@Keep
public enum FIDO2KeyType {
    /**
     * getValue returns these lowercase strings, for example "cross-platform" for CROSS_PLATFORM,
     * not the constant names.
     */
    PLATFORM("platform"), CROSS_PLATFORM("cross-platform");

    private final String type;

    FIDO2KeyType(String type) {
        this.type = type;
    }

    public String getValue() {
        return type;
    }
}
