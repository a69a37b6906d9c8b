/*
 * Holds one static method that deliberately does nothing when called.
 */
package unnamed;

public abstract class NoOpHelper {
    public static void noOp() {
        // Intentionally empty.
    }
}
