/*
 * Models a value of the SPECIAL major type tagged with a non-null SpecialType, and drives
 * equality, hashing and text from that subtype. SimpleValueModel extends it with a number.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.model;

import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;
import com.ixdevik.fido2authenticator.fido2.ctap2.SpecialType;

import java.util.Objects;

public class SpecialModel extends DataModel {

    public static final SpecialModel BREAK = new SpecialModel(SpecialType.BREAK);

    private final SpecialType mSpecialType;

    public SpecialModel(SpecialType mSpecialType) {
        super(MajorType.SPECIAL);

        // A null subtype is rejected here, so equals, hashCode and toString can rely on having
        // one.
        this.mSpecialType = Objects.requireNonNull(mSpecialType);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpecialModel
                && super.equals(o)
                && mSpecialType == ((SpecialModel) o).mSpecialType;
    }

    public SpecialType getSpecialType() {
        return mSpecialType;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ Objects.hashCode(mSpecialType);
    }

    @Override
    public String toString() {
        // The text is the enum constant's name.
        return mSpecialType.name();
    }
}
