package unnamed;

import androidx.collection.ScatterMapKt;
import androidx.collection.SieveCacheKt;
import androidx.collection.internal.ContainerHelpersKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A hash set that keeps its elements in insertion order and compares them with
 * {@code equals} rather than by reference.
 *
 * <p>Slots are found through a table of metadata bytes read in groups of 8, while a
 * separate array of links records the insertion order used when the set is joined
 * into a string.</p>
 */
public abstract class OrderedHashSet {

    // Stores metadata for hash slots in groups of 8
    public long[] control = ScatterMapKt.EmptyGroup;
    // Stores the actual elements in the set
    public Object[] elements = ContainerHelpersKt.EMPTY_OBJECTS;
    // Stores the links between elements in insertion order
    public long[] links = SieveCacheKt.getEmptyNodes();
    // Mask for calculating hash table indices
    public int mask;
    // Number of elements in the set
    public int size;
    /**
     * Integer.MAX_VALUE stands for no element, like head.
     */
    public int tail = Integer.MAX_VALUE;
    // Pointer to the first element in insertion order
    public int head = Integer.MAX_VALUE;

    public OrderedHashSet() {
    }

    public OrderedHashSet(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Joins the set, filling in the arguments whose bits are set in {@code defaults}
     * with their default values.
     */
    public static String joinToString$default(
            OrderedHashSet set,
            CharSequence separator,
            CharSequence prefix,
            CharSequence postfix,
            int limit,
            CharSequence truncated,
            Function1 transform,
            int defaults,
            Object marker
    ) {
        // A non-null marker means a super call, which this target does not support. Each set bit
        // in defaults picks a default, e.g. 0x3 uses ", " and "".
        if (marker == null) {
            return set.joinToString(
                    (defaults & 1) != 0 ? ", " : separator,
                    (defaults & 2) != 0 ? "" : prefix,
                    (defaults & 4) != 0 ? "" : postfix,
                    (defaults & 8) != 0 ? -1 : limit,
                    (defaults & 0x10) != 0 ? "..." : truncated,
                    (defaults & 0x20) != 0 ? null : transform);
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: joinToString");
    }

    /**
     * Checks if the specified element is present in this set.
     * Uses structural equality, not reference equality.
     *
     * @param element the element to check for presence
     * @return true if this set contains the specified element
     */
    public final boolean contains(Object element) {
        // Null hashes to 0; multiplying by the odd constant and folding the low half upward
        // spreads the bits before they are split into h2 and h1.
        int hash = (element != null ? element.hashCode() : 0) * 0xCC9E2D51;
        hash ^= hash << 16;

        // h2 is the 7-bit tag compared against each slot's metadata byte.
        int h2 = hash & 0b1111111; // lower 7 bits
        int mask = this.mask;
        // h1 is the first slot probed and always stays within mask.
        int h1 = (hash >>> 7) & mask; // upper 25 bits
        int step = 0;

        while (true) {
            // Read the 8 metadata bytes starting at slot h1, which may span two words
            long controlBlock = control[h1 >> 3];
            // Bit offset of slot h1 inside its word, e.g. h1 = 11 reads word 1 from bit 24.
            int bitIndex = (h1 & 7) << 3;

            // The (-bitIndex >> 63) mask drops the next word when bitIndex is 0
            controlBlock = (controlBlock >>> bitIndex) |
                    ((control[(h1 >> 3) + 1] << (64 - bitIndex)) & (-(long)bitIndex >> 63));

            // Broadcast the 7 bits of the hash to all lanes
            long speciesH2 = h2 * 0x0101010101010101L;

            long x = controlBlock ^ speciesH2;
            // Sets the high bit of each byte lane equal to h2; every hit is still confirmed by the
            // equals check below.
            long match = ~x & (x - 0x0101010101010101L) & (0x8080808080808080L);
            int indexWithinGroup;

            while (match != 0) {
                // Byte position of the lowest matching lane, 0 to 7.
                indexWithinGroup = Long.numberOfTrailingZeros(match) >> 3;
                match &= (match - 1); // look for the next match

                // Masking wraps a group that runs past the last slot back to the start.
                int index = (h1 + indexWithinGroup) & mask;
                if (Intrinsics.areEqual(elements[index], element)) {
                    return true;
                }
            }

            // An empty slot in the group ends the probe
            match = controlBlock & (~controlBlock << 6) & (0x8080808080808080L);
            // Reaching an empty slot means the element was never inserted further along this
            // probe.
            if (match != 0) {
                return false;
            }

            // Probe the next group
            step += 8;
            // The step grows by 8 each round, so groups start 8, 24, 48 slots past the first.
            h1 = (h1 + step) & mask;
        }
    }

    public final int getMask() {
        return mask;
    }

    /**
     * Returns the number of elements in this set.
     *
     * @return the number of elements in this set
     */
    public final int getSize() {
        return size;
    }

    /**
     * Returns true if this set contains no elements.
     *
     * @return true if this set contains no elements
     */
    public final boolean isEmpty() {
        return size == 0;
    }

    /**
     * Joins the elements in insertion order into a string. Once {@code limit} elements
     * have been written, {@code truncated} is appended and the postfix is left out.
     */
    public final String joinToString(
            CharSequence separator,
            CharSequence prefix,
            CharSequence postfix,
            int limit,
            CharSequence truncated,
            Function1 transform
    ) {
        // getClass throws NullPointerException here, so null separators, prefixes, postfixes or
        // truncation markers fail before anything is written.
        separator.getClass();
        prefix.getClass();
        postfix.getClass();
        truncated.getClass();

        StringBuilder result = new StringBuilder();
        result.append(prefix);

        Object[] elements = this.elements;
        long[] links = this.links;
        int next = head;
        int count = 0;
        while (next != Integer.MAX_VALUE) {
            int index = next;
            // The next index sits in bits 31 to 61 of the link word; 0x7FFFFFFF there equals
            // Integer.MAX_VALUE and ends the walk.
            next = (int) ((links[next] >> 31) & 0x7FFFFFFF);
            Object element = elements[index];

            // Apply the limit if it exists.
            if (count == limit) {
                result.append(truncated);
                return result.toString();
            }

            if (count != 0) result.append(separator);
            if (transform == null) {
                result.append(element);
            } else {
                // If we're transforming, call the callback which converts the element to a CharSequence.
                CharSequence str = (CharSequence) transform.invoke(element);
                result.append(str);
            }
            count++;
        }

        result.append(postfix);
        return result.toString();
    }

    /**
     * Checks if this set equals another object.
     * Two OrderedHashSet instances are equal if they have the same elements,
     * regardless of insertion order.
     *
     * @param other the object to compare with this set
     * @return true if the specified object is equal to this set
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof OrderedHashSet)) return false;

        OrderedHashSet o = (OrderedHashSet) other;
        // Equal sizes plus every element of this set found in the other means both hold the same
        // elements.
        if (o.getSize() != getSize()) return false;

        Object[] elements = this.elements;
        long[] control = this.control;
        for (int i = 0, last = control.length - 2; i <= last; i++) {
            long controlBlock = control[i];

            // Skip groups in which every slot is empty
            if (((~controlBlock << 7) & controlBlock & 0x8080808080808080L) == 0x8080808080808080L) continue;

            // The last group is one slot short
            int mask = (~(i - last) >>> 31);
            int limit = 8 - mask;
            for (int j = 0; j < limit; j++) {
                // A byte below 0x80 marks an occupied slot.
                if ((controlBlock & 0xFF) < 0x80) {
                    Object element = elements[(i << 3) + j];
                    if (!o.contains(element)) return false;
                }
                controlBlock >>= 8;
            }
            if (limit != 8) break;
        }

        return true;
    }

    /**
     * Returns the hash code value for this set, built from its size and
     * the hash codes of its elements.
     *
     * @return the hash code value for this set
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + getSize();

        Object[] elements = this.elements;
        long[] control = this.control;
        for (int i = 0, last = control.length - 2; i <= last; i++) {
            long controlBlock = control[i];

            // Skip groups in which every slot is empty
            if (((~controlBlock << 7) & controlBlock & 0x8080808080808080L) == 0x8080808080808080L) continue;

            // The last group is one slot short
            int mask = (~(i - last) >>> 31);
            int limit = 8 - mask;

            for (int j = 0; j < limit; j++) {
                if ((controlBlock & 0xFF) < 0x80) {
                    Object element = elements[(i << 3) + j];
                    // A set that contains itself is left out so hashCode does not recurse forever.
                    if (!Intrinsics.areEqual(element, this)) {
                        result += (element != null ? element.hashCode() : 0);
                    }
                }
                controlBlock >>= 8;
            }

            if (limit != 8) break;
        }
        return result;
    }

    /**
     * Returns a string representation of this set, containing the string representation
     * of all of its elements.
     *
     * @return a string representation of this set
     */
    @Override
    public String toString() {
        return joinToString(
            /* separator = */ ", ",
            /* prefix = */ "[",
            /* postfix = */ "]",
            /* limit = */ -1,
            /* truncated = */ "...",
            /* transform = */ new Function1() {
                @Override
                public CharSequence invoke(Object it) {
                    // Printing the set itself as "(this)" keeps toString from recursing.
                    if (it == OrderedHashSet.this) {
                        return "(this)";
                    } else {
                        return String.valueOf(it);
                    }
                }
            }
        );
    }

}
