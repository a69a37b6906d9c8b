/*
 * Always throws an IllegalArgumentException that carries no message.
 */
package unnamed;

public final class IllegalArgumentThrower {
    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }
}
