package collections;

import java.util.AbstractList;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Subclasses supply backingSize and removeAt, while size and remove(int) are final and forward to
 * them.
 */
public abstract class AbstractSizedList<E> extends AbstractList<E> implements KMappedMarker {
    public abstract int backingSize();

    public abstract E removeAt(int index);

    @Override // java.util.AbstractList, java.util.List
    public final E remove(int index) {
        return removeAt(index);
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.List
    public final int size() {
        return backingSize();
    }
}
