/*
 * Converts a count in a given DurationUnit to milliseconds by multiplying by the unit's factor.
 * The product is capped at 2^62 − 1 instead of being allowed to overflow.
 */
package unnamed;

import kotlin.ranges.RangesKt;
import kotlin.time.DurationUnit;

public abstract class DurationConversions {

    public static final long toMillis(long $this$toMillis, DurationUnit unit) {
        if (unit == null) throw new NullPointerException();
        return multiplyClamped($this$toMillis, millisMultiplier(unit));
    }

    /**
     * Units finer than milliseconds have no entry here, so they fall to default and are rejected.
     */
    public static final long millisMultiplier(DurationUnit $this$millisMultiplier) {
        long ret;
        switch ($this$millisMultiplier) {
            case MILLISECONDS:
                ret = 1L;
                break;
            case SECONDS:
                ret = 1000L;
                break;
            case MINUTES:
                ret = 60000L;
                break;
            case HOURS:
                ret = 3600000L;
                break;
            case DAYS:
                ret = 86400000L;
                break;
            default:
                // Any unit not listed above is rejected.
                throw new IllegalArgumentException("Wrong unit for millisMultiplier: " + $this$millisMultiplier);
        }
        return ret;
    }

    public static final long multiplyClamped(long first, long second) {
        // Factors of zero and one need no bit counting, but a factor of one still passes through
        // the cap.
        if (first == 0) {
            return 0;
        }
        if (first == 1) {
            return RangesKt.coerceAtMost(second, 4611686018427387903L);
        }
        if (second == 1) {
            return RangesKt.coerceAtMost(first, 4611686018427387903L);
        }
        // A number with n significant bits lies in [2^(n-1), 2^n). Below 63 bits in total, the
        // product is under 2^62 and fits. Above 63, the product is at least 2^62 and is capped. At
        // exactly 63, the product cannot overflow a long but may pass the cap. For toMillis(5,
        // SECONDS), 3 + 10 = 13 bits gives 5000.
        int firstSignificantBits = 64 - Long.numberOfLeadingZeros(first);
        int secondSignificantBits = 64 - Long.numberOfLeadingZeros(second);
        int totalSignificantBits = firstSignificantBits + secondSignificantBits;

        if (totalSignificantBits < 63) return first * second;
        if (totalSignificantBits > 63) return 4611686018427387903L;

        return RangesKt.coerceAtMost(first * second, 4611686018427387903L);
    }
}
