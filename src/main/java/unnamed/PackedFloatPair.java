/*
 * Holds two floats packed into one long. The static Impl methods work on the raw long, and the
 * instance methods pass the stored field to them, so box and unbox move between the wrapped and
 * raw forms.
 */
package unnamed;

public final class PackedFloatPair {
    public final long packed;

    public PackedFloatPair(long j) {
        this.packed = j;
    }

    public static long constructorImpl(long j) {
        return j;
    }

    public static final PackedFloatPair box(long packed) {
        return new PackedFloatPair(packed);
    }

    // Packs the raw bits of two floats into one long: first value in the high 32 bits, second in the low 32 bits
    public static long pack(float f, float f2) {
        // Masking the second value keeps its sign extension from overwriting the high half when
        // its bit pattern is negative as an int.
        return constructorImpl((((long) Float.floatToRawIntBits(f)) << 32) | (((long) Float.floatToRawIntBits(f2)) & 4294967295L));
    }

    public static boolean equalsImpl(long j, Object obj) {
        if (!(obj instanceof PackedFloatPair)) {
            return false;
        }
        // The raw bits are compared, so NaNs with identical bits are equal, while 0.0 and -0.0 are
        // not.
        return j == ((PackedFloatPair) obj).unbox();
    }

    public static int hashCodeImpl(long j) {
        return Long.hashCode(j);
    }

    public static String toStringImpl(long j) {
        // Casting to int keeps the low 32 bits, which undoes pack. For example, pack(1f, 2f)
        // prints "(1.0, 2.0)".
        return "(" + Float.intBitsToFloat((int) (j >> 32)) + ", " + Float.intBitsToFloat((int) (4294967295L & j)) + ')';
    }

    @Override
    public boolean equals(Object obj) {
        return equalsImpl(this.packed, obj);
    }

    public final long unbox() {
        return this.packed;
    }

    @Override
    public int hashCode() {
        return hashCodeImpl(this.packed);
    }

    @Override
    public String toString() {
        return toStringImpl(this.packed);
    }
}
