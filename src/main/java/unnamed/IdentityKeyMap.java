/*
 * Stores each entry in an insertion-ordered LinkedHashMap under a KeyWrapper, so lookups treat two
 * keys as the same only when they are the same object. Every key-taking method wraps its argument
 * before it touches backingMap. entrySet and keySet build fresh sets that unwrap the keys again,
 * while values returns the backing map's own view.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.markers.KMutableMap;

/**
 * A map whose keys are compared by identity, kept in insertion order.
 */
public final class IdentityKeyMap implements Map, KMutableMap {

  /**
   * Holds KeyWrapper keys only; the casts in keyList and EntryWrapper.getKey fail if anything else
   * is put here directly.
   */
  public final Map backingMap = new LinkedHashMap();

  public static final class KeyWrapper {
    public final Object key;

    public KeyWrapper(Object key) {
      this.key = key;
    }

    public final Object getKey() {
      return key;
    }

    @Override
    public boolean equals(Object o) {
      // Uses == on the wrapped keys, so two equal but distinct strings are separate keys, and null
      // matches only a wrapped null.
      return (o instanceof KeyWrapper) && (((KeyWrapper) o).key == key);
    }

    @Override
    public int hashCode() {
      // Identical keys always share a hash, which keeps this consistent with the identity test
      // above; a null key hashes to 0.
      return key != null ? key.hashCode() : 0;
    }
  }

  public static final class EntryWrapper implements Map.Entry, KMutableMap.Entry {
    public final Map.Entry entry;

    public EntryWrapper(Map.Entry entry) {
      this.entry = entry;
    }

    @Override
    public Object getKey() {
      KeyWrapper wrapper = (KeyWrapper) entry.getKey();
      return wrapper.getKey();
    }

    @Override
    public Object getValue() {
      Object value = entry.getValue();
      return value;
    }

    @Override
    public Object setValue(Object object) {
      // Writes through to the backing entry, so the new value is visible in the map.
      return entry.setValue(object);
    }
  }

  public int count() {
    return backingMap.size();
  }

  @Override
  public final int size() {
    return count();
  }

  @Override
  public void clear() {
    backingMap.clear();
  }

  @Override
  public boolean containsKey(Object key) {
    return backingMap.containsKey(new KeyWrapper(key));
  }

  @Override
  public boolean containsValue(Object value) {
    // Values are not wrapped, so this compares them with equals, not identity.
    return backingMap.containsValue(value);
  }

  public Collection valueList() {
    return backingMap.values();
  }

  @Override
  public final Collection values() {
    return valueList();
  }

  public Set entryList() {
    Iterable entries = backingMap.entrySet();
    // The result is a copy, not a view: later puts and removes on the map do not show up in it,
    // while setValue on an element still writes through.
    Collection wrapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
    Iterator it = entries.iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      wrapped.add(new EntryWrapper(entry));
    }
    return CollectionsKt.toSet(wrapped);
  }

  @Override
  public final Set entrySet() {
    return entryList();
  }

  public Set keyList() {
    Iterable keys = backingMap.keySet();
    Collection unwrapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(keys, 10));
    Iterator it = keys.iterator();
    while (it.hasNext()) {
      Object item = it.next();
      unwrapped.add(((KeyWrapper) item).getKey());
    }
    return CollectionsKt.toSet(unwrapped);
  }

  @Override
  public final Set keySet() {
    return keyList();
  }

  @Override
  public Object put(Object key, Object object) {
    KeyWrapper wrapper = new KeyWrapper(key);
    Object old = backingMap.put(wrapper, object);
    return old;
  }

  @Override
  public void putAll(Map from) {
    Set entries = from.entrySet();
    // Each entry goes through put so that its key gets wrapped rather than stored raw.
    for (int i = 0 ; i < entries.size() ; i++) {
      Map.Entry entry = (Map.Entry) entries.toArray()[i];
      put(entry.getKey(), entry.getValue());
    }
  }

  @Override
  public Object remove(Object key) {
    return backingMap.remove(new KeyWrapper(key));
  }

  @Override
  public boolean isEmpty() {
    return backingMap.isEmpty();
  }

  @Override
  public Object get(Object key) {
    return backingMap.get(new KeyWrapper(key));
  }
}
