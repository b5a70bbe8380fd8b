package collections;

import java.util.AbstractList;

import markers.MappedMarker;

/**
 * Subclasses supply backingSize and removeAt, while size and remove(int) are final and forward to
 * them.
 */
public abstract class AbstractSizedList<E> extends AbstractList<E> implements MappedMarker {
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
