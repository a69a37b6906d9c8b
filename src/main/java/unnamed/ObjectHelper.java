/*
 * Builds a debug string of the form SimpleName{name=value, ...} from entries appended to a singly
 * linked list, and picks the first non-null of two arguments. toStringHelper takes the label from
 * the object's runtime class, add and addValue append unnamed entries at the tail, and toString
 * walks the list in insertion order, optionally skipping null or empty entries.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import com.google.common.base.Preconditions;

public abstract class ObjectHelper {
    /**
     * Returns b only when a is null. When both are null, it throws NullPointerException.
     */
    public static Object firstNonNull(Object a, Object b) {
        if (a != null) {
            return a;
        } else if (b != null) {
            return b;
        } else {
            throw new NullPointerException("Both parameters are null");
        }
    }
    

    public static final class ToStringHelper {
        public final String className;
        /**
         * Sentinel node that never holds an entry; toString starts from its next node, so the list
         * is empty while valueHead.next is null.
         */
        public final ValueHolder valueHead = new ValueHolder();
        /**
         * Always the last node, so addHolder can append in constant time while keeping insertion
         * order.
         */
        public ValueHolder valueTail = valueHead;
        /**
         * Both flags are read once at the start of each toString call; emptiness is only tested
         * for non-null values.
         */
        public boolean omitNullValues = false;
        public boolean omitEmptyValues = false;
        
        public ToStringHelper(String className) {
            // Guava's checkNotNull throws NullPointerException for a null name, so toString always
            // has a label to print.
            this.className = (String) Preconditions.checkNotNull(className);
        }


        public ToStringHelper add(Object value) {
            return addValue(value);
        }

        public final ToStringHelper addValue(Object value) {
            ValueHolder holder = addHolder();
            holder.value = value;
            return this;
        }

        /**
         * Returns the new tail so a caller can fill in both name and value; a holder left with a
         * null name prints its value without a name= prefix.
         */
        public final ValueHolder addHolder() {
            ValueHolder valueHolder = new ValueHolder();
            valueTail.next = valueHolder;
            valueTail = valueHolder;
            return valueHolder;
        }

        /**
         * Value must be non-null, since the array test dereferences it; toString only calls this
         * after its own null check. Zero-length char sequences, collections, maps and arrays count
         * as empty, any other object never does.
         */
        public static boolean isEmpty2(Object value) {
            if (value instanceof CharSequence) {
                return ((CharSequence)value).length() == 0;
            } else if (value instanceof Collection) {
                return ((Collection)value).isEmpty();
            } else if (value instanceof Map) {
                return ((Map)value).isEmpty();
            } else if (value.getClass().isArray()) {
                return Array.getLength(value) == 0;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            boolean omitNullValuesSnapshot = this.omitNullValues;
            boolean omitEmptyValuesSnapshot = this.omitEmptyValues;
            String nextSeparator = "";
            StringBuilder builder = new StringBuilder(32);
            builder.append(this.className).append('{');

            for(ValueHolder valueHolder = this.valueHead.next;
                    valueHolder != null;
                    valueHolder = valueHolder.next) {
                Object value = valueHolder.value;
                if (value == null) {
                    if (omitNullValuesSnapshot) {
                        continue;
                    }
                } else {
                    if (omitEmptyValuesSnapshot && isEmpty2(value)) {
                        continue;
                    }
                }

                // The separator is empty before the first printed entry and ", " afterwards, so
                // skipped entries leave no stray commas.
                builder.append(nextSeparator);
                nextSeparator = ", ";
                if (valueHolder.name != null) {
                    builder.append(valueHolder.name).append('=');
                }

                // Wrapping the array in a one-element Object[] lets deepToString format primitive
                // and nested arrays alike; for int[]{1, 2} it gives "[[1, 2]]", and dropping the
                // first and last character leaves "[1, 2]".
                if (value != null && value.getClass().isArray()) {
                    Object[] objectArray = new Object[]{value};
                    String arrayString = Arrays.deepToString(objectArray);
                    builder.append(arrayString, 1, arrayString.length() - 1);
                } else {
                    builder.append(value);
                }
            }

            return builder.append('}').toString();
        }

        public static class ValueHolder {
            public String name;
            public Object value;
            public ValueHolder next;
        }
    }

    public static ToStringHelper toStringHelper(Object self) {
        // Uses the runtime class, so a subclass instance is labelled with the subclass's simple
        // name.
        return new ToStringHelper(self.getClass().getSimpleName());
    }
}
