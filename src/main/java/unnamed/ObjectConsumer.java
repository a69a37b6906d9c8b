package unnamed;

/**
 * Represents an operation that accepts a single object argument and returns no
 * result.
 *
 * <p>This is a functional interface whose functional method is
 * {@link #accept(Object)}.
 */
public interface ObjectConsumer {
    public void accept(Object object);
}
