package com.ixdevik.fido2authenticator.fido2.ctap2;

/**
 * Simple values of the special major type. Numbers other than 20..23 are UNALLOCATED.
 */
public enum SimpleValueType {
    FALSE(20), TRUE(21), NULL(22), UNDEFINED(23), UNALLOCATED(0);

    private final int value;

    SimpleValueType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SimpleValueType ofByte(int b) {
        for (SimpleValueType type : values()) {
            if (type != UNALLOCATED && type.value == b) {
                return type;
            }
        }
        return UNALLOCATED;
    }
}
