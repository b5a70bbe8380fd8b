package collections;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public class SetFactories {
    @NotNull
    public static final Set singletonSet(Object obj) {
        // Collections.singleton gives an immutable set.
        Set singleton = Collections.singleton(obj);
        Intrinsics.checkNotNullExpressionValue(singleton, "singleton(element)");
        return singleton;
    }

    @NotNull
    public static final <T> Set<T> setOf(@NotNull T... elements) {
        // No elements gives the shared EmptySet instance.
        return elements.length > 0 ? ArrayHelpers.toSet(elements) : EmptySet.INSTANCE;
    }
}
