package com.ixdevik.fido2authenticator.fido2.ctap2;

/**
 * Subtypes of the special major type: simple values in the initial byte (0..23) or in the next
 * byte (24), and the break stop code of indefinite-length items.
 */
public enum SpecialType {
    SIMPLE_VALUE_SPECIAL_TYPE, SIMPLE_VALUE_NEXT_BYTE_SPECIAL_TYPE, BREAK
}
