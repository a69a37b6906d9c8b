package unnamed;

import com.google.gson.JsonSyntaxException;

public final class JsonErrors {

  // Joins the parts without separators and throws them as a JsonSyntaxException
  public static void throwSyntaxError(String error,
                                        int index,
                                        Object detail,
                                        Object contents) {
    // A null detail or contents appends "null". A null error throws NullPointerException before
    // any JsonSyntaxException is created.
    String message = new StringBuilder(error).append(index).append(detail).append(contents)
        .toString();
    throw new JsonSyntaxException(message);
  }
}
