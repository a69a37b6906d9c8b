/*
 * Always throws IllegalArgumentException. Its message is the given text followed directly, with no
 * separators, by the four other arguments.
 */
package unnamed;

public final class ThrowHelper {


    public static void throwIllegalArgument(String message, int len, Object start, int i, Object cp)  {
        StringBuilder sb = new StringBuilder(message).append(len).append(start).append(i).append(cp);
        throw new IllegalArgumentException(sb.toString());
    }

    
}
