package com.ixdevik.fido2authenticator.fido2.ctap2.model;

import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;

import java.math.BigInteger;

/**
 * Negative integer (major type 1), as used by COSE labels such as -1 (crv) and -7 (ES256).
 */
public class NegativeIntegerModel extends NumberModel {

    public NegativeIntegerModel(long value) {
        this(BigInteger.valueOf(value));
        assertTrue(value < 0, "value " + value + " is not < 0");
    }

    public NegativeIntegerModel(BigInteger value) {
        super(MajorType.NEGATIVE_INTEGER, value);
    }
}
