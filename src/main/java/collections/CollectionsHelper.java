package collections;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.ranges.IntRange;

public final class CollectionsHelper {
    /**
     * Index in the backing list of the view's element at index: 0 is the backing list's last.
     */
    public static final int reverseElementIndex(@NotNull List list, int index) {
        int lastIndex = list.size() - 1;
        if (index >= 0 && index <= lastIndex) {
            return lastIndex - index;
        }
        throw new IndexOutOfBoundsException("Element index " + index + " must be in range [" + new IntRange(0, lastIndex) + "].");
    }

    public static final boolean addAll(@NotNull Collection collection, @NotNull Iterable elements) {
        if (elements instanceof Collection) {
            return collection.addAll((Collection) elements);
        }
        boolean changed = false;
        for (Object element : elements) {
            if (collection.add(element)) {
                changed = true;
            }
        }
        return changed;
    }
}
