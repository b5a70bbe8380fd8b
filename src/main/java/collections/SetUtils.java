package collections;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class SetUtils extends SetFactories {
    @NotNull
    public static final Set plusAll(@NotNull Set set, @NotNull Iterable elements) {
        int expectedSize;
        Intrinsics.checkNotNullParameter(set, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        Number elementCount;
        if (elements instanceof Collection) {
            elementCount = ((Collection) elements).size();
        } else {
            elementCount = null;
        }
        if (elementCount != null) {
            int intValue = elementCount.intValue();
            expectedSize = set.size() + intValue;
        } else {
            // An iterable of unknown size is sized for double the set. For example, 4 elements
            // gives 8.
            expectedSize = set.size() * 2;
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapFactories.capacity(expectedSize));
        linkedHashSet.addAll(set);
        CollectionsHelper.addAll(linkedHashSet, elements);
        return linkedHashSet;
    }

    @NotNull
    public static final Set plusElement(@NotNull Set set, Object obj) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapFactories.capacity(set.size() + 1));
        linkedHashSet.addAll(set);
        linkedHashSet.add(obj);
        return linkedHashSet;
    }
}
