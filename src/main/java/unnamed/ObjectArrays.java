/*
 * Helpers for slices of an Object array, plus helpers that allocate, copy and null out arrays. The
 * region methods take a start offset i and a length i2 and compare, hash or print objArr[i]
 * through objArr[i + i2 - 1] by the List rules. The first three public methods delegate to the
 * matching implementations.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public abstract class ObjectArrays {
    public static final boolean equalsRegionList(Object[]objArr, int i, int i2, List list) {
        return ObjectArrays.equalsRegionListImpl(objArr, i, i2, list);
    }

    public static final int regionHashCode(Object[]objArr, int i, int i2) {
        return ObjectArrays.hashOfRegion(objArr, i, i2);
    }

    public static final String regionToString(Object[]objArr, int i, int i2, Collection collection) {
        return ObjectArrays.formatRegion(objArr, i, i2, collection);
    }

    public static final Object[] arrayOfCapacity(int i) {
        if (0 > i) {
            throw new IllegalArgumentException("capacity must be non-negative.");
        }
        return new Object[i];
    }

    public static final Object[] copyOfArray(Object[] objArr, int i) {
        objArr.getClass();
        // Arrays.copyOf truncates to length i, or pads the new tail with null.
        return Arrays.copyOf(objArr, i);
    }

    public static final void clearElement(Object[] objArr, int i) {
        objArr.getClass();
        objArr[i] = null;
    }

    /**
     * Here i2 is an exclusive end index, not a length: clearRange(a, 2, 5) nulls a[2], a[3] and
     * a[4], and nothing happens when i >= i2.
     */
    public static final void clearRange(Object[] objArr, int i, int i2) {
        objArr.getClass();
        while (i < i2) {
            ObjectArrays.clearElement(objArr, i);
            i++;
        }
    }

    public static final boolean equalsRegionListImpl(Object[] objArr, int i, int i2, List list) {
        Object obj;
        // A size mismatch returns false before any element is read. Elements compare with
        // Intrinsics.areEqual, under which two nulls are equal.
        if (i2 != list.size()) {
            return false;
        }
        int i3 = 0;
        while (true) {
            if (i3 >= i2) {
                return true;
            }
            Object obj3 = objArr[i + i3];
            obj = list.get(i3);
            if (!Intrinsics.areEqual(obj3, obj)) {
                break;
            }
            i3++;
        }
        return false;
    }

    public static final int hashOfRegion(Object[] objArr, int i, int i2) {
        // Same formula as List.hashCode, with null counting as 0: the region [null, null] gives
        // (1*31+0)*31+0 = 961.
        int i3 = 1;
        for (int i4 = 0; i4 < i2; i4++) {
            Object obj = objArr[i + i4];
            int elementHash = 0;
            if (obj != null) {
                elementHash = obj.hashCode();
            }
            i3 = (i3 * 31) + elementHash;
        }
        return i3;
    }

    public static final String formatRegion(Object[] objArr, int i, int i2, Collection collection) {
        // The capacity is a guess of three chars per element plus the two brackets.
        StringBuilder builder = new StringBuilder((i2 * 3) + 2);
        builder.append("[");
        for (int i3 = 0; i3 < i2; i3++) {
            if (i3 > 0) {
                builder.append(", ");
            }
            Object obj = objArr[i + i3];
            // An element that is the collection itself prints as a placeholder, which avoids
            // recursing into its own toString.
            if (obj == collection) {
                builder.append("(this Collection)");
            } else {
                builder.append(obj);
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
