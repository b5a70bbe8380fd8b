/*
 * Represents one simple value under the special major type, built either from a raw number or from
 * a SimpleValueType, and keeps both the number and its resolved type. The inherited special
 * subtype records whether the number fits inline or needs a following byte, and equality and
 * hashing combine that subtype with the number.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.model;

import com.ixdevik.fido2authenticator.fido2.ctap2.SimpleValueType;
import com.ixdevik.fido2authenticator.fido2.ctap2.SpecialType;

import java.util.Objects;

public class SimpleValueModel extends SpecialModel {

    /**
     * Shared instances are built through the enum constructor, so each one carries
     * SIMPLE_VALUE_SPECIAL_TYPE.
     */
    public static final SimpleValueModel FALSE = new SimpleValueModel(SimpleValueType.FALSE),
            TRUE = new SimpleValueModel(SimpleValueType.TRUE), NULL = new SimpleValueModel(
            SimpleValueType.NULL), UNDEFINED = new SimpleValueModel(SimpleValueType.UNDEFINED);

    private final int simpleValue;

    private final SimpleValueType mSimpleValueType;

    public SimpleValueModel(int simpleValue) {
        // Numbers up to 0x17 are marked inline and larger ones as next-byte, so 20 gives
        // SIMPLE_VALUE_SPECIAL_TYPE and 32 gives SIMPLE_VALUE_NEXT_BYTE_SPECIAL_TYPE.
        super(simpleValue <= 0x17 ? SpecialType.SIMPLE_VALUE_SPECIAL_TYPE
                : SpecialType.SIMPLE_VALUE_NEXT_BYTE_SPECIAL_TYPE);

        this.simpleValue = simpleValue;
        mSimpleValueType = SimpleValueType.ofByte(simpleValue);
    }

    public SimpleValueModel(SimpleValueType mSimpleValueType) {
        // This always sets the inline subtype, whatever number the enum holds.
        super(SpecialType.SIMPLE_VALUE_SPECIAL_TYPE);

        simpleValue = mSimpleValueType.getValue();
        this.mSimpleValueType = mSimpleValueType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SimpleValueModel
                && super.equals(o)
                && simpleValue == ((SimpleValueModel) o).simpleValue;
    }

    public int getSimpleValue() {
        return simpleValue;
    }

    public SimpleValueType getSimpleValueType() {
        return mSimpleValueType;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ Objects.hashCode(simpleValue);
    }

    @Override
    public String toString() {
        return mSimpleValueType.toString();
    }
}
