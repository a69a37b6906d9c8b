/*
 * Holds one method that always throws UnsupportedOperationException.
 */
package unnamed;

public final class StubThrower {
    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }
}
