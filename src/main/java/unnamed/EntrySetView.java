package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * This is a live view. Size, lookups and removals go straight to the backing multimap, so changes
 * show up in both.
 */
public final class EntrySetView extends AbstractCollectionView {
   
   public final EntryMultimap backingMap;

   public EntrySetView(EntryMultimap entryMultimap) {
      super();
      this.backingMap = entryMultimap;
   }

   @Override
   public Iterator iterator() {
      return this.backingMap.entryIterator();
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
      return this.backingMap.removeEntry(entry);
   }

   @Override
   public void clear() {
      this.backingMap.clear();
   }

   @Override
   public boolean containsAll(Collection collection) {
      return this.backingMap.containsAll(collection);
   }

   @Override
   public boolean containsEntry(Map.Entry entry) {
      return this.backingMap.containsEntry(entry);
   }

   /**
    * Adding is unsupported. The Object overload casts first, so a non-entry throws
    * ClassCastException instead.
    */
   public boolean add(Map.Entry entry) {
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean addAll(Collection collection) {
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean removeAll(Collection collection) {
      // The backing map is notified before the inherited bulk removal runs.
      this.backingMap.onCollectionChanged();
      return super.removeAll(collection);
   }

   @Override
   public boolean retainAll(Collection collection) {
      this.backingMap.onCollectionChanged();
      return super.retainAll(collection);
   }

   @Override
   public boolean add(Object o) {
      return add((Map.Entry) o);
   }

}
