/*
 * Builds a list of top-level CBOR items for encoding. addMap appends an empty map to the list at
 * once and returns a MapBuilder that fills that same map, and end() hands back the builder so the
 * calls chain.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.builder;

import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects top-level data items; maps are filled through addMap().put(..).end().
 */
public class CTap2CborBuilder {

    private final List<DataModel> dataModels = new ArrayList<>();

    public MapBuilder<CTap2CborBuilder> addMap() {
        MapModel map = new MapModel();
        dataModels.add(map);
        return new MapBuilder<>(this, map);
    }

    /**
     * Returns the live list in addMap call order, so later addMap calls still change a list
     * already returned.
     */
    public List<DataModel> build() {
        return dataModels;
    }

    /**
     * The type parameter is whatever end() should return to, so a map builder can sit under any
     * parent builder.
     */
    public static class MapBuilder<T> {
        private final T parent;
        private final MapModel map;

        public MapBuilder(T parent, MapModel map) {
            this.parent = parent;
            this.map = map;
        }

        public MapBuilder<T> put(DataModel key, DataModel value) {
            map.put(key, value);
            return this;
        }

        public T end() {
            return parent;
        }
    }
}
