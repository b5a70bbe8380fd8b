/*
 * Models a tag header of the TAG major type carrying one long number, compared and hashed by major
 * type plus that number.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.model;

import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;

import java.util.Objects;

public class TagModel extends DataModel {

    private final long value;

    /**
     * Any long is accepted, including negatives; no range check is made.
     */
    public TagModel(long value) {
        super(MajorType.TAG);

        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagModel && super.equals(o) && value == ((TagModel) o).value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "Tag(" + value + ")";
    }
}
