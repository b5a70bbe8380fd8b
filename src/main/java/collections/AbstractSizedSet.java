package collections;

import java.util.AbstractSet;

import kotlin.jvm.internal.markers.KMutableSet;

/**
 * Subclasses supply backingSize, and size is final.
 */
public abstract class AbstractSizedSet<E> extends AbstractSet<E> implements KMutableSet {
    public abstract int backingSize();

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final int size() {
        return backingSize();
    }
}
