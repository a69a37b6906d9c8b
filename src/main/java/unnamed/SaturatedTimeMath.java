/*
 * Computes value minus origin as a Duration without wrapping on long overflow. An origin or value
 * equal to Long.MIN_VALUE or Long.MAX_VALUE is treated as an infinity, and an overflowing
 * difference either splits into millisecond and remainder parts or saturates to infinity.
 */
package unnamed;

public abstract class SaturatedTimeMath {
   
   public static final long saturatingMinus(long value, long origin, TimeUnit2 unit) {
      // This test holds only for Long.MAX_VALUE and Long.MIN_VALUE; for example, MIN_VALUE minus 1
      // wraps to MAX_VALUE, and OR 1 leaves that unchanged.
      if (((origin - 1) | 1) == Long.MAX_VALUE) {
         return Duration.negate(infiniteDuration(origin));
      }
      return minusMixedUnits(value, origin, unit);
   }

   public static final long minusMixedUnits(long value, long origin, TimeUnit2 unit) {
      long difference = value - origin;
      // 检测减法溢出
      if (((difference ^ value) & ~(difference ^ origin)) < 0) {
         // For units finer than milliseconds, whole milliseconds and the leftover sub-millisecond
         // parts are subtracted separately, so neither subtraction overflows, and the two
         // durations are added.
         if (unit.compareTo(TimeUnit2.MILLISECONDS) < 0) {
            long unitsPerMilli = TimeUnitConversions.convert(1L, TimeUnit2.MILLISECONDS, unit);
            return Duration.plus(DurationUnitMath.toDuration((value / unitsPerMilli) - (origin / unitsPerMilli), TimeUnit2.MILLISECONDS), DurationUnitMath.toDuration((value % unitsPerMilli) - (origin % unitsPerMilli), unit));
         }
         // An overflowed difference has the wrong sign. For example, a large positive value minus
         // a negative origin wraps negative, and negating negative infinity gives the correct
         // positive infinity.
         return Duration.negate(infiniteDuration(difference));
      }
      return DurationUnitMath.toDuration(difference, unit);
   }

   public static final long minusSafe(long value, long origin, TimeUnit2 unit) {
      if (((origin - 1) | 1) == Long.MAX_VALUE) {
         // Equal infinities give zero instead of an infinity.
         return value == origin ? Duration.Companion.getZero() : Duration.negate(infiniteDuration(origin));
      }
      if (((value - 1) | 1) == Long.MAX_VALUE) {
         return infiniteDuration(value);
      }
      return minusMixedUnits(value, origin, unit);
   }

   public static final long infiniteDuration(long value) {
      return value < 0 ? Duration.Companion.getNegativeInfinite() : Duration.Companion.getInfinite();
   }
}
