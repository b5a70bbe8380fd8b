package collections;

import java.util.Map;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * A map for which getOrFail returns defaultValue for every key.
 */
public interface DefaultValueMap<K, V> extends Map<K, V>, KMappedMarker {
    Object defaultValue();
}
