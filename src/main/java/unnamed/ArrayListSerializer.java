/*
 * Adapts the library's CollectionSerializer to ArrayList, so decoding fills an ArrayList element
 * by element and hands it back as the finished list. Each overridden hook casts the untyped
 * builder to ArrayList and passes it to a public helper that does the actual work. The descriptor
 * wraps the element serializer's descriptor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.ArrayListClassDesc;
import kotlinx.serialization.internal.CollectionSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class ArrayListSerializer extends CollectionSerializer {
    public final SerialDescriptor descriptor;
    public ArrayListSerializer(KSerializer serializer) {
        super(serializer);
        // Built once per serializer from the element descriptor, so getDescriptor returns the same
        // object on every call.
        descriptor = new ArrayListClassDesc(serializer.getDescriptor());
    }
    @Override
    public int builderSize(Object objKList) {
        return listSize((ArrayList)objKList);
    }
    @Override
    public void checkCapacity(Object objKList, int size) {
        ensureListCapacity((ArrayList)objKList, size);
    }
    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
    @Override
    public Object toBuilder(Object varargValue) {
        return toArrayList((List)varargValue);
    }
    @Override
    public Object toResult(Object objKList) {
        return toResultList((ArrayList)objKList);
    }
    @Override
    public void insert(Object objKList, int index, Object value) {
        insertIntoList((ArrayList)objKList, index, value);
    }
    @Override
    public ArrayList builder() {
        return new ArrayList();
    }

    public int listSize(ArrayList arrayList) {
        return arrayList.size();
    }

    public void ensureListCapacity(ArrayList arrayList, int size) {
        arrayList.ensureCapacity(size);
    }

    public void insertIntoList(ArrayList arrayList, int index, Object value) {
        arrayList.add(index, value);
    }

    public ArrayList toArrayList(List list) {
        // An incoming ArrayList is reused as the builder itself and is not copied; any other List
        // is copied, so a two-item LinkedList becomes a new two-item ArrayList.
        ArrayList arrayList = list instanceof ArrayList ? (ArrayList)list : null;
        return arrayList == null ? new ArrayList((Collection)list) : arrayList;
    }

    public List toResultList(ArrayList arrayList) {
        // The builder is returned as the result with no copy, so the result and the builder are
        // the same object.
        return arrayList;
    }
}
