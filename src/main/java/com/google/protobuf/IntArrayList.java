/*
 * Keeps a growable list of primitive ints in one array whose first size slots are the elements,
 * with getInt, setInt and addInt as unboxed paths that get, set and add(Object) wrap. Each mutator
 * calls c() first; element index checks go through ensureIndexInRange and out-of-range messages
 * come from t. Insertions grow the array via CodecHelpers.scaleWithOffset, and bulk adds from
 * another IntArrayList use a single arraycopy.
 */
package com.google.protobuf;

import androidx.appcompat.widget.s0_2;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.RandomAccess;

public final class IntArrayList extends AbstractProtobufList implements Internal.IntList, RandomAccess, a1_2 {
    // Shared empty instance, frozen as immutable.
    public static final IntArrayList d;
    /**
     * Only slots below size are elements; the rest is spare capacity.
     */
    public int[] array;
    public int size;

    static {
        IntArrayList intArrayList = new IntArrayList(new int[0], 0);
        d = intArrayList;
        intArrayList.a = false;
    }

    public IntArrayList() {
        this(new int[10], 0);
    }

    /**
     * arr is used as given, not copied; size must not exceed its length.
     */
    public IntArrayList(int[] arr, int size) {
        this.array = arr;
        this.size = size;
    }

    public void addInt(int element) {
        c();
        int currentSize = this.size;
        int[] elements = this.array;
        // Only a full array is replaced, sized by scaleWithOffset(currentSize, 3, 2, 1), before
        // the new element goes at slot size.
        if (currentSize == elements.length) {
            int[] newArray = new int[CodecHelpers.scaleWithOffset(currentSize, 3, 2, 1)];
            System.arraycopy(elements, 0, newArray, 0, currentSize);
            this.array = newArray;
        }
        this.array[this.size] = element;
        this.size++;
    }

    @Override
    public boolean add(Object element) {
        addInt((Integer) element);
        return true;
    }

    @Override
    public void add(int index, Object element) {
        // Unboxing runs before c(), so a null element throws NullPointerException before anything
        // else is checked.
        int intValue = (Integer) element;
        int currentSize;
        c();
        // Insert positions run from 0 to size inclusive; size 0 accepts only index 0.
        if (index < 0 || index > (currentSize = this.size)) {
            throw new IndexOutOfBoundsException(t(index));
        }
        int[] elements = this.array;
        if (currentSize < elements.length) {
            // With spare capacity the elements from index on move up one slot in place.
            System.arraycopy(elements, index, elements, index + 1, currentSize - index);
        } else {
            // Without it a bigger array is built and filled around the gap in two copies.
            int[] newArray = new int[CodecHelpers.scaleWithOffset(currentSize, 3, 2, 1)];
            System.arraycopy(elements, 0, newArray, 0, index);
            System.arraycopy(this.array, index, newArray, index + 1, this.size - index);
            this.array = newArray;
        }
        this.array[index] = intValue;
        this.size++;
        this.modCount++;
    }

    @Override
    public boolean addAll(Collection collection) {
        c();
        Charset charset = Internal.a;
        Objects.requireNonNull(collection);
        if (!(collection instanceof IntArrayList)) {
            return super.addAll(collection);
        }
        IntArrayList intArrayList = (IntArrayList) collection;
        int otherSize = intArrayList.size;
        // Nothing to add: returns false and leaves modCount alone.
        if (otherSize == 0) {
            return false;
        }
        int currentSize = this.size;
        // Rejects sums past Integer.MAX_VALUE with OutOfMemoryError instead of letting newSize
        // wrap negative.
        if (Integer.MAX_VALUE - currentSize >= otherSize) {
            int newSize = currentSize + otherSize;
            int[] elements = this.array;
            if (newSize > elements.length) {
                // Resizes to the exact total: size 2, capacity 10, adding 3 needs no copy, while
                // adding 9 reallocates to 11.
                this.array = Arrays.copyOf(elements, newSize);
            }
            System.arraycopy(intArrayList.array, 0, this.array, this.size, intArrayList.size);
            this.size = newSize;
            this.modCount++;
            return true;
        }
        throw new OutOfMemoryError();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IntArrayList)) {
            // Lists of other types fall back to the superclass comparison.
            return super.equals(o);
        }
        IntArrayList intArrayList = (IntArrayList) o;
        if (this.size != intArrayList.size) {
            return false;
        }
        int[] otherArray = intArrayList.array;
        for (int i = 0; i < this.size; i++) {
            if (this.array[i] != otherArray[i]) {
                return false;
            }
        }
        return true;
    }

    public void ensureIndexInRange(int index) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(t(index));
        }
    }

    public int getInt(int index) {
        ensureIndexInRange(index);
        return this.array[index];
    }

    @Override
    public Object get(int index) {
        return Integer.valueOf(getInt(index));
    }

    @Override
    public int hashCode() {
        int result = 1;
        for (int i = 0; i < this.size; i++) {
            // For [5, -1]: 1*31+5 = 36, then 36*31-1 = 1115; overflow wraps.
            result = (result * 31) + this.array[i];
        }
        return result;
    }

    @Override
    public int indexOf(Object element) {
        // null and non-Integer values return -1 rather than throwing.
        if (!(element instanceof Integer)) {
            return -1;
        }
        int unboxedElement = ((Integer) element).intValue();
        int n = this.size;
        for (int i = 0; i < n; i++) {
            if (this.array[i] == unboxedElement) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean contains(Object element) {
        return indexOf(element) != -1;
    }

    public String t(int index) {
        return s0_2.d("Index:", index, ", Size:").append(this.size).toString();
    }

    @Override
    public Object remove(int index) {
        c();
        ensureIndexInRange(index);
        int[] elements = this.array;
        int value = elements[index];
        int currentSize = this.size;
        // The last index needs no shift; removing index 0 from size 5 moves four slots down.
        if (index < currentSize - 1) {
            System.arraycopy(elements, index + 1, elements, index, currentSize - index - 1);
        }
        this.size--;
        this.modCount++;
        return Integer.valueOf(value);
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        c();
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }
        int[] elements = this.array;
        // Example: size 5, range 1 to 4 copies slot 4 to slot 1 and leaves size 2; equal indexes
        // remove nothing.
        System.arraycopy(elements, toIndex, elements, fromIndex, this.size - toIndex);
        this.size -= toIndex - fromIndex;
        this.modCount++;
    }

    @Override
    public Object set(int index, Object element) {
        // Delegates to setInt, which returns the previous value and leaves size and modCount
        // unchanged.
        return Integer.valueOf(setInt(index, (Integer) element));
    }

    @Override
    public int size() {
        return this.size;
    }

    public int setInt(int index, int element) {
        c();
        ensureIndexInRange(index);
        int[] elements = this.array;
        int previousValue = elements[index];
        elements[index] = element;
        return previousValue;
    }

    @Override
    public Internal.IntList mutableCopyWithCapacity(int capacity) {
        if (capacity < this.size) {
            throw new IllegalArgumentException();
        }
        // The copy keeps size and fills any extra capacity with zeros; capacity equal to size
        // gives a full array.
        return new IntArrayList(Arrays.copyOf(this.array, capacity), this.size);
    }
}
