package com.ixdevik.fido2authenticator.fido2.ctap2;

/**
 * The eight CBOR major types (RFC 8949), in the order of their 3-bit code.
 */
public enum MajorType {
    UNSIGNED_INTEGER, NEGATIVE_INTEGER, BYTE_STRING, UNICODE_STRING, ARRAY, MAP, TAG, SPECIAL;

    public int getValue() {
        return ordinal();
    }

    public static MajorType ofByte(int initialByte) {
        return values()[(initialByte & 0xFF) >> 5];
    }
}
