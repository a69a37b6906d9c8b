/*
 * Throws IllegalStateException whose message is str followed by obj's string form.
 */
package unnamed;

public final class StateChecks {
    public static void failWith(String str, Object obj) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(obj);
        throw new IllegalStateException(sb.toString().toString());
    }
}
