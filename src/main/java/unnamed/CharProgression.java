/*
 * An immutable progression of chars from first by step that can be iterated any number of times.
 * Its last field is the element actually reached, not the requested end.
 */
package unnamed;

import kotlin.collections.CharIterator;
import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.ranges.CharProgressionIterator;

public abstract class CharProgression implements Iterable, KMappedMarker {
    public static final Companion Companion = new Companion(null);
    public final char first;
    public final char last;
    public final int step;

    /**
     * Rejects a zero step, and also Int.MIN_VALUE, whose negation would overflow.
     */
    public CharProgression(char start, char endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        // Normalizes the end to the last element hit: 'a' to 'f' with step 2 visits a, c, e, so
        // last is 'e'.
        this.last = (char) ProgressionUtilKt.getProgressionLastElement(start, endInclusive, step);
        this.step = step;
    }

    public final char getFirst() {
        return this.first;
    }

    public final char getLast() {
        return this.last;
    }

    @Override
    public CharIterator iterator() {
        // Each call makes a fresh iterator, so iterations are independent.
        return new CharProgressionIterator(this.first, this.last, this.step);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public Companion() {
        }
    }
}
