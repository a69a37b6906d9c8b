/*
 * Appends three values to a prefix in order and always throws the result as an
 * IllegalArgumentException.
 */
package unnamed;

public final class IllegalArgumentMessages {
    public static void throwWithMessage(String prefix, Object first, Object second, Object third) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        throw new IllegalArgumentException(sb.toString());
    }
}
