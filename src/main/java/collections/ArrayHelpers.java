package collections;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ArrayHelpers {
    /**
     * Keeps the first occurrence of each element, in array order.
     */
    @NotNull
    public static final <T> Set<T> toSet(@NotNull T[] elements) {
        if (elements.length == 0) {
            return EmptySet.INSTANCE;
        }
        if (elements.length == 1) {
            return SetFactories.singletonSet(elements[0]);
        }
        LinkedHashSet<T> set = new LinkedHashSet<>(MapFactories.capacity(elements.length));
        for (T element : elements) {
            set.add(element);
        }
        return set;
    }
}
