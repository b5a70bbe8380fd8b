/*
 * Models a non-negative integer under the UNSIGNED_INTEGER major type and stores it as a
 * BigInteger.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.model;

import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;

import java.math.BigInteger;

public class UnsignedIntegerModel extends NumberModel {

    public UnsignedIntegerModel(long integer) {
        this(BigInteger.valueOf(integer));

        // The sign check can run only after delegation, since this(...) must come first; the
        // BigInteger constructor makes no such check.
        assertTrue(integer >= 0, "value " + integer + " is not >= 0");
    }

    public UnsignedIntegerModel(BigInteger integer) {
        super(MajorType.UNSIGNED_INTEGER, integer);
    }
}
