package collections;

import androidx.appcompat.widget.s0_2;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.ranges.IntRange;

/**
 * View of a list that exposes its elements in reverse order.
 */
public final class ReversedList<T> extends AbstractSizedList<T> {
    @NotNull
    public final List<T> list;

    public ReversedList(@NotNull List<T> list) {
        this.list = list;
    }

    @Override // java.util.AbstractList, java.util.List
    public final void add(int index, T t) {
        List<T> list = this.list;
        // Index size() is allowed and appends at the end of the view.
        if (new IntRange(0, size()).contains(index)) {
            // For example, with size 3, add(0, x) becomes list.add(3, x), which is the view's
            // front, and add(3, x) becomes list.add(0, x).
            list.add(size() - index, t);
            return;
        }
        StringBuilder message = s0_2.d("Position index ", index, " must be in range [");
        message.append(new IntRange(0, size()));
        message.append("].");
        throw new IndexOutOfBoundsException(message.toString());
    }

    @Override // collections.AbstractSizedList
    public final int backingSize() {
        return this.list.size();
    }

    @Override // collections.AbstractSizedList
    public final T removeAt(int index) {
        return this.list.remove(CollectionsHelper.reverseElementIndex(this, index));
    }

    @Override // java.util.AbstractList, java.util.List
    public final T get(int index) {
        return this.list.get(CollectionsHelper.reverseElementIndex(this, index));
    }

    @Override // java.util.AbstractList, java.util.List
    public final void clear() {
        // Empties the backing list as well.
        this.list.clear();
    }

    @Override // java.util.AbstractList, java.util.List
    public final T set(int index, T t) {
        return this.list.set(CollectionsHelper.reverseElementIndex(this, index), t);
    }
}
