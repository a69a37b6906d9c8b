/*
 * Wraps a single mutable HashMap that callers read and write directly.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class KeyValueStore {
    public final Map entries = new HashMap<>();
}
