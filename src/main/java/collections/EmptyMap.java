package collections;

import java.util.Collections;
import java.util.Map;

/**
 * The shared immutable empty map.
 */
public final class EmptyMap {
    public static final Map INSTANCE = Collections.emptyMap();
}
