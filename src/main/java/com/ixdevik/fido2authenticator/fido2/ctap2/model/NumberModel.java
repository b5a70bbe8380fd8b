/*
 * Base for integer items, holding the exact value as a non-null BigInteger so that 8-byte CBOR
 * arguments and their negatives fit. Equality needs the same major type, tag and value, so a map
 * lookup key must carry the same major type as the stored key.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.model;

import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;

import java.math.BigInteger;
import java.util.Objects;

/**
 * An integer item; unsigned and negative integers keep their value as a BigInteger.
 */
public class NumberModel extends DataModel {

    private final BigInteger value;

    protected NumberModel(MajorType majorType, BigInteger value) {
        super(majorType);
        this.value = Objects.requireNonNull(value);
    }

    public BigInteger getBigIntegerValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumberModel && super.equals(o) && value.equals(((NumberModel) o).value);
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
