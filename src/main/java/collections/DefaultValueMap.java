package collections;

import java.util.Map;

import markers.MappedMarker;

/**
 * A map for which getOrFail returns defaultValue for every key.
 */
public interface DefaultValueMap<K, V> extends Map<K, V>, MappedMarker {
    Object defaultValue();
}
