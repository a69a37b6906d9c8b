/*
 * Declares a map where one key can hold several values: put and remove act on single key-value
 * pairs, and get returns a key's whole collection.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;

public interface MultiValueMap {
    void clear();

    boolean containsEntry(Object key, Object value);

    Collection entries();

    Collection get(Object key);

    boolean isEmpty();

    boolean put(Object key, Object value);

    boolean remove(Object key, Object value);

    int size();

    Collection values();

    Map asMap();
}
