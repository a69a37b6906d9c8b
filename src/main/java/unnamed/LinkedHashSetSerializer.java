/*
 * Serializes and deserializes a set with kotlinx.serialization while keeping insertion order, by
 * building into a LinkedHashSet. The base CollectionSerializer drives decoding through builder,
 * insert and toResult, and these overrides cast its untyped builder values to LinkedHashSet.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.CollectionSerializer;
import kotlinx.serialization.internal.LinkedHashSetClassDesc;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class LinkedHashSetSerializer extends CollectionSerializer {
   public final SerialDescriptor descriptor;

   public LinkedHashSetSerializer(KSerializer element) {
      super(element);
      // Wraps the element's descriptor, so the set's shape names its element type.
      this.descriptor = (SerialDescriptor)(new LinkedHashSetClassDesc(element.getDescriptor()));
   }

   @Override
   public int builderSize(Object o) {
      return this.sizeOf((LinkedHashSet)o);
   }

   @Override
   public void checkCapacity(Object o, int size) {
      this.ensureCapacity((LinkedHashSet)o, size);
   }

   @Override
   public SerialDescriptor getDescriptor() {
      return this.descriptor;
   }

   @Override
   public Object toBuilder(Object o) {
      return this.toBuilder((Set)o);
   }

   @Override
   public Object toResult(Object o) {
      return this.toResult((LinkedHashSet)o);
   }

   @Override
   public void insert(Object o, int index, Object element) {
      this.insertElement((LinkedHashSet)o, index, element);
   }

   public int sizeOf(LinkedHashSet set) {
      return set.size();
   }

   public void ensureCapacity(LinkedHashSet set, int size) {
   }

   @Override
   public LinkedHashSet builder() {
      return new LinkedHashSet();
   }

   public LinkedHashSet toBuilder(Set set) {
      // An existing LinkedHashSet is reused as the builder itself, so later inserts modify the
      // caller's set; any other Set is copied.
      LinkedHashSet builder = set instanceof LinkedHashSet ? (LinkedHashSet)set : null;
      if (builder == null) {
         builder = new LinkedHashSet((Collection)set);
      }

      return builder;
   }

   public void insertElement(LinkedHashSet set, int index, Object element) {
      // The index is ignored; a duplicate element leaves the set unchanged, and order follows
      // first insertion.
      set.add(element);
   }

   public Set toResult(LinkedHashSet set) {
      // The builder is returned as the result with no copy.
      return set;
   }
}
