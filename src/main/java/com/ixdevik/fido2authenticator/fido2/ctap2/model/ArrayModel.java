/*
 * Keeps array items in insertion order in a mutable list. add returns this for chaining, and
 * getDataModels returns the live list that the encoder walks.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.model;

import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;

import java.util.ArrayList;
import java.util.List;

/**
 * Array (major type 4): items in order.
 */
public class ArrayModel extends ChunkDataModel {

    private final List<DataModel> dataModels = new ArrayList<>();

    public ArrayModel() {
        super(MajorType.ARRAY);
    }

    public ArrayModel add(DataModel dataModel) {
        dataModels.add(dataModel);
        return this;
    }

    public List<DataModel> getDataModels() {
        return dataModels;
    }

    @Override
    public boolean equals(Object o) {
        // Equality adds the item list to the base checks of major type, tag and chunked flag, so
        // item order matters.
        return o instanceof ArrayModel && super.equals(o) && dataModels.equals(((ArrayModel) o).dataModels);
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ dataModels.hashCode();
    }

    @Override
    public String toString() {
        return dataModels.toString();
    }
}
