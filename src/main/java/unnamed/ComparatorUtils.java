/*
 * Builds comparators that compare two objects by a list of selector functions in turn, and the
 * first nonzero result decides. A null selector result sorts before any non-null one.
 */
package unnamed;

import java.util.Comparator;
import kotlin.jvm.functions.Function1;

public abstract class ComparatorUtils {
    public static Comparator compareBy(Function1... selectors) {
        // At least one selector is required.
        if (selectors.length <= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The array is captured, so every compare call runs the selectors again on both objects.
        return (a, b) -> compareAllSelectors(a, b, selectors);
    }
    public static final int compareAllSelectors(
        Object a,
        Object b,
        Function1[] selectors
    ) {
        for (Function1 selector : selectors) {
            Object objA = selector.invoke(a);
            Object objB = selector.invoke(b);

            int result = compareNullsFirst(
                (Comparable)objA,
                (Comparable)objB
            );

            // A tie moves on to the next selector, and a tie on every selector gives 0.
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
    public static int compareNullsFirst(Comparable a, Comparable b) {
        if (a == null) {
            // Selectors returning null and 3 give -1, so the null side sorts first.
            return b == null ? 0 : -1;
        }

        if (b == null) {
            return 1;
        }

        return a.compareTo(b);
    }

    public static Comparator naturalOrder() {
        return Comparator.naturalOrder();
    }
}
