/*
 * Keeps a growable list of primitive floats in one array whose first size slots hold the elements,
 * behind the boxed List interface, with addFloat as an unboxed append. Each mutating method calls
 * c() before touching state, and out-of-range messages come from p. Insertions grow the array
 * through CodecHelpers.scaleWithOffset, and bulk adds from another FloatArrayList copy in one
 * arraycopy.
 */
package com.google.protobuf;

import androidx.appcompat.widget.s0_2;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.RandomAccess;

public final class FloatArrayList extends AbstractProtobufList implements Internal.FloatList, RandomAccess, a1_2 {
    // Shared empty instance, frozen as immutable.
    public static final FloatArrayList d;
    /**
     * Capacity can exceed size; slots from size onward are spare and never read as elements.
     */
    public float[] array;
    public int size;

    static {
        FloatArrayList floatArrayList = new FloatArrayList(new float[0], 0);
        d = floatArrayList;
        floatArrayList.a = false;
    }

    public FloatArrayList() {
        this(new float[10], 0);
    }

    public FloatArrayList(float[] arr, int size) {
        this.array = arr;
        this.size = size;
    }

    public void addFloat(float element) {
        c();
        int currentSize = this.size;
        float[] elements = this.array;
        // Grows only when every slot is full; the new length comes from
        // scaleWithOffset(currentSize, 3, 2, 1) and the old elements are copied over.
        if (currentSize == elements.length) {
            float[] newArray = new float[CodecHelpers.scaleWithOffset(currentSize, 3, 2, 1)];
            System.arraycopy(elements, 0, newArray, 0, currentSize);
            this.array = newArray;
        }
        this.array[this.size] = element;
        this.size++;
    }

    @Override
    public boolean add(Object element) {
        // A null element fails unboxing with NullPointerException and a non-Float with
        // ClassCastException; success always returns true.
        addFloat((Float) element);
        return true;
    }

    @Override
    public void add(int index, Object element) {
        float floatValue = (Float) element;
        int currentSize;
        c();
        // index may equal size, which appends: with size 3, index 3 is accepted and 4 throws.
        if (index < 0 || index > (currentSize = this.size)) {
            throw new IndexOutOfBoundsException(p(index));
        }
        float[] elements = this.array;
        if (currentSize < elements.length) {
            // Room left: the tail shifts right by one in place, e.g. inserting at 1 in [a, b, c]
            // moves b and c to slots 2 and 3.
            System.arraycopy(elements, index, elements, index + 1, currentSize - index);
        } else {
            float[] newArray = new float[CodecHelpers.scaleWithOffset(currentSize, 3, 2, 1)];
            // Full array: head and tail are copied into the larger array around a gap at index, so
            // the data moves once.
            System.arraycopy(elements, 0, newArray, 0, index);
            System.arraycopy(this.array, index, newArray, index + 1, this.size - index);
            this.array = newArray;
        }
        this.array[index] = floatValue;
        this.size++;
        this.modCount++;
    }

    @Override
    public boolean addAll(Collection collection) {
        c();
        Charset charset = Internal.a;
        Objects.requireNonNull(collection);
        if (!(collection instanceof FloatArrayList)) {
            return super.addAll(collection);
        }
        FloatArrayList floatArrayList = (FloatArrayList) collection;
        int otherSize = floatArrayList.size;
        // An empty source changes nothing and returns false.
        if (otherSize == 0) {
            return false;
        }
        int currentSize = this.size;
        // Guards the int sum: with size Integer.MAX_VALUE - 2 and 5 more elements the check fails
        // and OutOfMemoryError is thrown.
        if (Integer.MAX_VALUE - currentSize >= otherSize) {
            int newSize = currentSize + otherSize;
            float[] elements = this.array;
            if (newSize > elements.length) {
                // Grows to exactly newSize with no spare room: size 4 in capacity 5 plus 3 more
                // gives a 7-slot array.
                this.array = Arrays.copyOf(elements, newSize);
            }
            System.arraycopy(floatArrayList.array, 0, this.array, this.size, floatArrayList.size);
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
        if (!(o instanceof FloatArrayList)) {
            return super.equals(o);
        }
        FloatArrayList floatArrayList = (FloatArrayList) o;
        if (this.size != floatArrayList.size) {
            return false;
        }
        float[] otherArray = floatArrayList.array;
        for (int i = 0; i < this.size; i++) {
            // Bit comparison treats NaN as equal to NaN and 0.0 as different from -0.0, matching
            // hashCode.
            if (Float.floatToIntBits(this.array[i]) != Float.floatToIntBits(otherArray[i])) {
                return false;
            }
        }
        return true;
    }

    public void ensureIndexInRange(int index) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(p(index));
        }
    }

    @Override
    public Object get(int index) {
        ensureIndexInRange(index);
        return Float.valueOf(this.array[index]);
    }

    @Override
    public int hashCode() {
        int result = 1;
        for (int i = 0; i < this.size; i++) {
            result = (result * 31) + Float.floatToIntBits(this.array[i]);
        }
        return result;
    }

    @Override
    public int indexOf(Object element) {
        if (!(element instanceof Float)) {
            return -1;
        }
        float unboxedElement = ((Float) element).floatValue();
        int n = this.size;
        for (int i = 0; i < n; i++) {
            // Plain == means a NaN is never found and -0.0 finds a stored 0.0.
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

    public String p(int index) {
        return s0_2.d("Index:", index, ", Size:").append(this.size).toString();
    }

    @Override
    public Object remove(int index) {
        c();
        ensureIndexInRange(index);
        float[] elements = this.array;
        float value = elements[index];
        int currentSize = this.size;
        if (index < currentSize - 1) {
            // Removing the last element skips the shift: in size 4, index 3 only decrements size.
            System.arraycopy(elements, index + 1, elements, index, currentSize - index - 1);
        }
        this.size--;
        this.modCount++;
        return Float.valueOf(value);
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        c();
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }
        float[] elements = this.array;
        // Closes the gap in one copy: size 6, fromIndex 1, toIndex 3 moves slots 3 to 5 down to 1
        // to 3 and leaves size 4.
        System.arraycopy(elements, toIndex, elements, fromIndex, this.size - toIndex);
        this.size -= toIndex - fromIndex;
        this.modCount++;
    }

    @Override
    public Object set(int index, Object element) {
        float floatValue = (Float) element;
        c();
        ensureIndexInRange(index);
        float[] elements = this.array;
        float previousValue = elements[index];
        elements[index] = floatValue;
        return Float.valueOf(previousValue);
    }

    @Override
    public int size() {
        return this.size;
    }

    @Override
    public Internal.FloatList mutableCopyWithCapacity(int capacity) {
        if (capacity < this.size) {
            throw new IllegalArgumentException();
        }
        // Arrays.copyOf pads the extra slots with 0.0: size 3 copied with capacity 8 keeps size 3
        // and gains 5 spare slots.
        return new FloatArrayList(Arrays.copyOf(this.array, capacity), this.size);
    }
}
