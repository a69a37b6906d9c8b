/*
 * Reads ints in a window of a backing array, from start inclusive to end exclusive. Indexing,
 * equality, hashing and text all use only that window, so slices with the same elements are equal
 * whatever their offsets or backing arrays. When serialized, a slice with a non-zero start is
 * first copied into a new array that starts at zero.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;
import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;

public final class IntArraySlice implements Serializable {

    public final int[] array;
    public final transient int start;
    public final int end;

    public static final IntArraySlice EMPTY = new IntArraySlice(new int[0]);

    public static IntArraySlice getEmpty() {
        return EMPTY;
    }

    public IntArraySlice(int[] array) {
        this(array, 0, array.length);
    }

    /**
     * The bounds are not checked here, so callers must keep 0 <= start <= end <= array.length.
     */
    public IntArraySlice(int[] array, int start, int end) {
        this.array = array;
        this.start = start;
        this.end = end;
    }

    /**
     * The input is copied, so later writes to the caller's array do not show through. An empty
     * input returns the shared EMPTY.
     */
    public static IntArraySlice of(int[] array) {
        return array.length == 0 ? getEmpty() : new IntArraySlice(Arrays.copyOf(array, array.length));
    }

    public int get(int index) {
        // The index is relative to the window: with start 2, get(0) reads array[2]. Any index
        // outside [0, size()) throws IndexOutOfBoundsException.
        Preconditions.checkElementIndex(index, size());
        return array[start + index];
    }

    public boolean isEmpty() {
        return end == start;
    }

    public int size() {
        return end - start;
    }

    private Object writeReplace() {
        // start is not written, so a slice with an offset is written as a copy of its window.
        return start == 0 ? this : new IntArraySlice(Arrays.copyOfRange(array, start, end));
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof IntArraySlice)) {
            return false;
        } else {
            IntArraySlice otherSlice = (IntArraySlice) other;
            if (this.size() != otherSlice.size()) {
                return false;
            } else {
                for (int i = 0; i < this.size(); ++i) {
                    if (this.get(i) != otherSlice.get(i)) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Walks the same window as equals, so the two agree. The slice [5], taken from {9, 5} or
        // standing alone, hashes to 31 * 1 + 5 = 36.
        int result = 1;
        for (int i = start; i < end; ++i) {
            result = 31 * result + Ints.hashCode(array[i]);
        }
        return result;
    }

    @Override
    public String toString() {
        if (this.isEmpty()) {
            return "[]";
        } else {
            // Five characters per element is only the starting capacity; the builder grows as
            // needed.
            StringBuilder sb = new StringBuilder(5 * this.size());
            sb.append('[');
            sb.append(array[start]);
            for (int i = start + 1; i < end; ++i) {
                sb.append(", ");
                sb.append(array[i]);
            }
            sb.append(']');
            return sb.toString();
        }
    }
}
