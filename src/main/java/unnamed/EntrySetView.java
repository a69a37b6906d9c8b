/*
 * Exposes a Kotlin MapBuilder's entries as a mutable set by forwarding size, emptiness, iteration,
 * entry lookup, removal and clearing to that map's internal methods. Adding entries is refused,
 * while removeAll and retainAll first have the map check it is still mutable and then reuse the
 * inherited bulk logic.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import kotlin.collections.builders.AbstractMapBuilderEntrySet;
import kotlin.collections.builders.MapBuilder;

/**
 * This is a live view. Size, lookups and removals go straight to the backing map, so changes
 * show up in both.
 */
public final class EntrySetView extends AbstractMapBuilderEntrySet {
   
   public final MapBuilder backingMap;

   public EntrySetView(MapBuilder entryMultimap) {
      super();
      this.backingMap = entryMultimap;
   }

   @Override
   public Iterator iterator() {
      // Iteration uses the map's own entry iterator, so removals made through it also reach the
      // map.
      return this.backingMap.entriesIterator$kotlin_stdlib();
   }

   @Override
   public int getSize() {
      return this.backingMap.size();
   }

   @Override
   public boolean isEmpty() {
      return this.backingMap.isEmpty();
   }

   @Override
   public boolean remove(Map.Entry entry) {
      return this.backingMap.removeEntry$kotlin_stdlib(entry);
   }

   @Override
   public void clear() {
      this.backingMap.clear();
   }

   @Override
   public boolean containsAll(Collection collection) {
      return this.backingMap.containsAllEntries$kotlin_stdlib(collection);
   }

   @Override
   public boolean containsEntry(Map.Entry entry) {
      return this.backingMap.containsEntry$kotlin_stdlib(entry);
   }

   public boolean add(Map.Entry entry) {
      // Every add route lands here, since the Object overload below casts and delegates to this
      // method.
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean addAll(Collection collection) {
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean removeAll(Collection collection) {
      // The backing map checks that it is still mutable before the inherited bulk removal runs.
      this.backingMap.checkIsMutable$kotlin_stdlib();
      return super.removeAll(collection);
   }

   @Override
   public boolean retainAll(Collection collection) {
      this.backingMap.checkIsMutable$kotlin_stdlib();
      return super.retainAll(collection);
   }

   @Override
   public boolean add(Object o) {
      // A non-entry argument fails the cast with ClassCastException before the
      // unsupported-operation exception is reached.
      return add((Map.Entry) o);
   }

}
