package collections;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.Pair;

public class MapFactories {
    /**
     * Initial capacity of a hash map that holds expectedSize entries without rehashing at the
     * default load factor of 0.75.
     */
    public static final int capacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < 1073741824) {
            return (int) ((expectedSize / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    @NotNull
    public static final Map singletonMap(@NotNull Pair pair) {
        return Collections.singletonMap(pair.getFirst(), pair.getSecond());
    }

    /**
     * Immutable copy of a map that holds exactly one entry.
     */
    @NotNull
    public static final Map toSingletonMap(@NotNull Map map) {
        Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
        return Collections.singletonMap(entry.getKey(), entry.getValue());
    }
}
