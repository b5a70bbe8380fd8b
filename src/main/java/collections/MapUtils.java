package collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public class MapUtils extends MapFactories {
    /**
     * A key that is present with a null value returns null, and only an absent key throws.
     */
    public static final Object getOrFail(@NotNull Map map, Object key) {
        Object defaultValue;
        Intrinsics.checkNotNullParameter(map, "<this>");
        if (map instanceof DefaultValueMap) {
            // For these maps no lookup happens, so the key is ignored.
            defaultValue = ((DefaultValueMap) map).defaultValue();
        } else {
            Object value = map.get(key);
            // containsKey runs only when get returns null, which tells a stored null apart from a
            // missing key.
            if (value == null && !map.containsKey(key)) {
                throw new NoSuchElementException("Key " + key + " is missing in the map.");
            }
            return value;
        }
        return defaultValue;
    }

    /**
     * For duplicate keys, the later pair overwrites the earlier one.
     */
    public static final void putPairs(@NotNull Map map, @NotNull Pair[] pairs) {
        for (Pair pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
    }

    @NotNull
    public static final Map toMap(@NotNull Iterable iterable) {
        Map map;
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            int size = collection.size();
            if (size != 0) {
                if (size != 1) {
                    map = new LinkedHashMap(MapFactories.capacity(collection.size()));
                    putAllPairs(iterable, map);
                } else {
                    boolean isList = iterable instanceof List;
                    // A List is read by index, which avoids creating an iterator for a single
                    // element.
                    map = MapFactories.singletonMap((Pair) (isList ? ((List) iterable).get(0) : iterable.iterator().next()));
                }
            } else {
                map = EmptyMap.INSTANCE;
            }
        } else {
            // When the size is unknown up front, the pairs are collected first and the map is
            // shrunk afterwards.
            map = new LinkedHashMap();
            putAllPairs(iterable, map);
            int size2 = map.size();
            if (size2 != 0) {
                if (size2 == 1) {
                    map = MapFactories.toSingletonMap(map);
                }
            } else {
                map = EmptyMap.INSTANCE;
            }
        }
        return map;
    }

    @NotNull
    public static final Map mapOf(@NotNull Pair... pairs) {
        Map map;
        if (pairs.length > 0) {
            map = new LinkedHashMap(MapFactories.capacity(pairs.length));
            putPairs(map, pairs);
        } else {
            map = EmptyMap.INSTANCE;
        }
        return map;
    }

    @NotNull
    public static final Map putAllPairs(@NotNull Iterable iterable, @NotNull Map map) {
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            map.put(pair.getFirst(), pair.getSecond());
        }
        return map;
    }

    @NotNull
    public static final Map copyOf(@NotNull Map map) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        int size = map.size();
        if (size != 0) {
            return size != 1 ? toLinkedMap(map) : MapFactories.toSingletonMap(map);
        }
        return EmptyMap.INSTANCE;
    }

    @NotNull
    public static final Map toLinkedMap(@NotNull Map map) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        return new LinkedHashMap(map);
    }
}
