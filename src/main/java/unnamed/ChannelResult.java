package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Results travel as raw Objects: the success value itself, the shared FAILURE, or a Closed. A
 * ChannelResult object exists only when box() is called, and the static helpers take the raw
 * value.
 */
public final class ChannelResult {
  public final Object value;

  public ChannelResult(Object value) {
    this.value = value;
  }

  public static final Failed getFAILURE() {
    return FAILURE;
  }

  public static final ChannelResult box(Object value) {
    return new ChannelResult(value);
  }

  // The result is kept as its raw value, so creating one returns the value itself.
  public static Object create(Object value) {
    return value;
  }

  /**
   * Returns the value, or `null` on failure.
   */
  public static final Object getOrNull(Object value) {
    // Closed extends Failed, so a closed result also gives null here and counts as a failure.
    return value instanceof ChannelResult.Failed ? null : value;
  }

  /**
   * Returns the exception which caused this result to be [closed][isClosed],
   * or `null` if this channel result is not closed or was closed without a cause.
   */
  public static final Throwable getExceptionOrNull(Object value) {
    // Gives null both for plain FAILURE and for Closed(null).
    ChannelResult.Closed closed = value instanceof ChannelResult.Closed ? (ChannelResult.Closed) value : null;
    return closed != null ? closed.cause : null;
  }

  /**
   * Returns `true` if this instance represents successful channel operation.
   */
  public static final boolean isSuccess(Object value) {
    return !(value instanceof ChannelResult.Failed);
  }

  /**
   * Returns `true` if this instance represents unsuccessful channel operation.
   * This function is inverse of [isSuccess].
   */
  public static final boolean isFailure(Object value) {
    return value instanceof ChannelResult.Failed;
  }

  /**
   * Returns `true` if this instance represents a closed channel.
   */
  public static final boolean isClosed(Object value) {
    return value instanceof ChannelResult.Closed;
  }

  @Override
  public boolean equals(Object other) {
    // True only against another ChannelResult whose value is equal. A raw value never equals a
    // box, even when it holds the same thing.
    return valueEquals(this.value, other);
  }

  @Override
  public int hashCode() {
    // A null value hashes to 0.
    return valueHashCode(this.value);
  }

  @Override
  public String toString() {
    return valueToString(this.value);
  }

  public static boolean valueEquals(Object value, Object other) {
    if (!(other instanceof ChannelResult)) {
      return false;
    } else {
      Object value2 = ((ChannelResult) other).getValue();
      return Intrinsics.areEqual(value, value2);
    }
  }

  public static int valueHashCode(Object value) {
    return value == null ? 0 : value.hashCode();
  }

  public static String valueToString(Object value) {
    // A Closed prints itself, for example "Closed(null)". Everything else is wrapped, so FAILURE
    // prints "Value(Failed)" and 5 prints "Value(5)".
    return value instanceof ChannelResult.Closed ? value.toString() : "Value(" + value + ')';
  }

  public static final class Closed extends Failed {
    public final Throwable cause;

    public Closed(Throwable cause) {
      super();
      this.cause = cause;
    }

    @Override
    public boolean equals(Object other) {
      // Two Closed results are equal when their causes are equal, including when both are null.
      return other instanceof Closed && Intrinsics.areEqual(this.cause, ((Closed) other).cause);
    }

    @Override
    public int hashCode() {
      return cause != null ? cause.hashCode() : 0;
    }

    @Override
    public String toString() {
      return "Closed(" + this.cause + ')';
    }
  }

  public static class Failed {
    @Override
    public String toString() {
      return "Failed";
    }
  }

  public static final class Companion {

    /**
     * marker is never read; it only selects this overload.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final Object success(Object value) {
      return ChannelResult.create(value);
    }

    public final Object failure() {
      return ChannelResult.create(ChannelResult.getFAILURE());
    }

    /**
     * Represents unsuccessful channel operation closed with the given `cause`.
     */
    public final Object closed(Throwable cause) {
      return ChannelResult.create(new ChannelResult.Closed(cause));
    }

    public Companion() {
    }
  }

  public static final Failed FAILURE = new Failed();
  public static final Companion Companion = new Companion(null);

  public final Object getValue() {
    return value;
  }
}
