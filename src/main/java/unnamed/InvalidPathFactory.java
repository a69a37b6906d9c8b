/*
 * Builds a `java.nio` `InvalidPathException` from the offending input and a reason, returning it
 * without throwing.
 */
package unnamed;

import java.nio.file.InvalidPathException;

public abstract class InvalidPathFactory {
  public static InvalidPathException createInvalidPathException(
    String input,
    String reason
  ) {
    return new InvalidPathException(input, reason);
  }
}
