/*
 * Stores entries in a LinkedHashMap keyed by DataModel, so lookups rely on the models' equals and
 * hashCode. A repeated key replaces its value while keeping its first position.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.model;

import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Map (major type 5); keys keep their insertion order.
 */
public class MapModel extends ChunkDataModel {

    private final LinkedHashMap<DataModel, DataModel> map = new LinkedHashMap<>();

    public MapModel() {
        super(MajorType.MAP);
    }

    public MapModel put(DataModel key, DataModel value) {
        map.put(key, value);
        return this;
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public DataModel get(DataModel key) {
        return map.get(key);
    }

    /**
     * This is a live view in insertion order. The encoder sorts the encoded entries, so this order
     * does not reach the output.
     */
    public Collection<DataModel> getKeys() {
        return map.keySet();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MapModel && super.equals(o) && map.equals(((MapModel) o).map);
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
