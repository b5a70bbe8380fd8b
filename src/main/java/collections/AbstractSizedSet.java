package collections;

import java.util.AbstractSet;

import markers.MutableSetMarker;

/**
 * Subclasses supply backingSize, and size is final.
 */
public abstract class AbstractSizedSet<E> extends AbstractSet<E> implements MutableSetMarker {
    public abstract int backingSize();

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final int size() {
        return backingSize();
    }
}
