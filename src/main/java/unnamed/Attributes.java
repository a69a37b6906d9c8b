/*
 * Stores element attributes in two parallel arrays, keys and values, with count marking how many
 * leading slots are in use; lookups scan linearly and adds append at the end. Keys that start with
 * '/' and are longer than one char are internal, and size, asList, the iterator and HTML output
 * skip them. User data is a HashMap kept in the values array under "/ksoup.userdata", and
 * putAttribute/getAttribute keep a LinkedHashMap inside that user data under "ksoup.attrs". The
 * iterator compares count with a snapshot to catch changes made outside its own remove.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class Attributes implements Iterable, Attributed {
    public static final Companion companion = new Companion(null);
    /**
     * Number of slots in use, internal keys included; ensureCapacity, add and removeAt keep slots
     * at count and above null.
     */
    public int count = 0;
    /**
     * Both arrays start with room for three entries and are resized together, so a key and its
     * value always share an index.
     */
    public String[] keys = new String[3];
    public Object[] values = new Object[3];

    private final class AttributeIterator implements Iterator, Attributed {
        public int i;
        /**
         * Snapshot of count taken when the iterator is created; checkModCount compares against it
         * on every next and hasNext call.
         */
        public int expectedSize = getCount();
        public final void checkModCount() {
            if (getCount() != expectedSize) {
                throw new ConcurrentModificationException("Use Iterator#remove() instead to remove attributes while iterating.");
            }
        }
        @Override
        public Attribute next() {
            checkModCount();
            if (i < getCount()) {
                // next reads slot i without skipping internal keys, so it relies on hasNext having
                // already moved i past them.
                Attribute attribute = new Attribute(Objects.requireNonNull(getKeys()[i]), (String) getValues()[i], Attributes.this);
                i++;
                return attribute;
            }
            Exceptions.noSuchElement();
            return null;
        }
        @Override
        public boolean hasNext() {
            checkModCount();
            // Skips internal keys: for keys ["/x", "id"], hasNext moves i from 0 to 1 and stops at
            // "id".
            while (i < getCount()) {
                String str = getKeys()[i];
                boolean bool = str == null;
                if (!bool) {
                    if (!companion.isInternalKey(str)) {
                        break;
                    }
                    i++;
                    continue;
                }
                // A null key below count breaks the arrays' rule, so it fails here instead of
                // being returned.
                Preconditions.fail("Failed requirement.");
                return false;
            }
            return i < getCount();
        }
        @Override
        public void remove() {
            int j;
            // After next, i is one past the returned entry; stepping back makes the following call
            // land on the entry that shifts into the freed slot. Lowering expectedSize stops
            // checkModCount from tripping on this removal.
            i = j = i - 1;
            removeAtIndex(Attributes.this, j);
            expectedSize--;
        }
    }
    public static final void removeAtIndex(Attributes config, int index) {
        config.removeAt(index);
    }

    // Removes and shifts up.
    public final void removeAt(int index) {
        Assertions.INSTANCE.isFalse(index >= count);
        // Number of entries after index that move down by one; for count 5 and index 1 that is 3.
        int shifted = count - index - 1;
        if (shifted > 0) {
            ArrayUtils.copyInto(keys, keys, index, index + 1, shifted + (index + 1));
            ArrayUtils.copyInto(values, values, index, index + 1, shifted + (index + 1));
        }
        count--;
        // Clearing the freed last slot keeps slots at count and above null.
        keys[count] = null;
        values[count] = null;
    }

    public final Attributes putAttribute(String key, AttributeValues.AttributeValue attribute) {
        if (key == null || attribute == null) throw new NullPointerException();
        // The map is created on first put through putUserData, which also creates the user data
        // map if it does not exist yet.
        if (attributesMap() == null) {
            putUserData("ksoup.attrs", new LinkedHashMap());
        }
        attributesMap().put(key, attribute);
        return this;
    }

    public final AttributeValues.AttributeValue getAttribute(String key) {
        AttributeValues.AttributeValue na;
        if (key == null) throw new NullPointerException();
        // Gives the empty value unless a visible or internal entry with this exact key exists in
        // the arrays, even if the map holds an entry for it.
        if (!hasAttribute(key)) {
            na = AttributeValues.AttributeValue.companion.empty();
            return na;
        } else if (attributesMap() == null)
            return AttributeValues.AttributeValue.companion.empty();
        else {
            na = (AttributeValues.AttributeValue)attributesMap().get(key);
            return na == null ? AttributeValues.AttributeValue.companion.empty() : na;
        }
    }

    public final Attributes putUserData(String key, Object value) {
        if (key == null) throw new NullPointerException();
        // Removing from a set with no user data returns early, so a null value never creates the
        // user data map.
        if (value == null && !hasUserData()) {
            return this;
        }

        Map map = userDataMap();
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return this;
    }

    public final Object getUserData(String key) {
        if (key == null) throw new NullPointerException();
        if (!(hasUserData())) {
            return null;
        } else {
            return userDataMap().get(key);
        }
    }

    public final Map userDataMap() {
        // Reading through this method creates and appends the map on first use, so it always
        // leaves a user data entry behind.
        int i = indexOfKey("/ksoup.userdata");
        if (i == -1) {
            HashMap hashMap = new HashMap();
            add("/ksoup.userdata", hashMap);
            return hashMap;
        } else {
            Map map = MapCasts.asMutableMap(values[i]);
            return map;
        }
    }

    public final Attributes appendAttribute(String key, String value) {
        if (key == null) throw new NullPointerException();
        add(key, value);
        return this;
    }

    /**
     * Adds all attributes of the given set to these attributes.
     * @param incoming attributes to add to these attributes.
     */
    public final void addAll(Attributes incoming) {
        if (incoming == null) throw new NullPointerException();
        int incomingSize = incoming.size();
        if (incomingSize == 0) return;
        ensureCapacity(count + incomingSize);
        boolean needsPut = count != 0; // if this set is empty, existing keys need no check, so add() can be used instead of putAttr()
        for (Attribute attr : (Iterable<Attribute>) incoming) {
            if (needsPut)
                putAttr(attr);
            else
                add(attr.getKey(), attr.getValue());
        }
    }

    /**
     * Never checks for an existing key, so adding "id" twice stores two entries; update and
     * putAttr replace the value instead.
     */
    public final void add(String key, Object value) {
        ensureCapacity(count + 1);
        keys[count] = key;
        values[count] = value;
        count++;
    }

    public final List asList() {
        ArrayList list = new ArrayList(count);
        int size = count;
        for (int i = 0; i < size; i++) {
            String key = keys[i];
            if (key != null && !companion.isInternalKey(key)) {
                list.add(new Attribute(key, (String) values[i], this));
            }
        }
        return CollectionUtils.toList(list);
    }

    public static final class Companion {

        public Companion(ConstructorMarker marker) {
            this();
        }

        public Companion() {}

        public final String userDataKey(String key) {
            if (key == null) throw new NullPointerException();
            // Turns "a" into "/a", which isInternalKey then treats as internal.
            return '/' + key;
        }

        public final boolean isInternalKey(String key) {
            if (key == null) throw new NullPointerException();
            // A lone "/" is not internal, because the length must exceed one.
            return key.length() > 1 && key.charAt(0) == '/';
        }

        public final String valueOrEmpty(Object value) {
            // Null becomes "", so attributes stored without a value read as the empty string.
            return value == null ? "" : (String)value;
        }
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Attributes that = (Attributes) o;
        // count includes internal entries, so two sets that differ only in user data compare
        // unequal.
        if (count != that.count) return false;
        int i = 0;
        int l = count;
        while (i < l) {
            String key = keys[i];
            if (key == null) throw new NullPointerException();
            // Order is ignored because each key is looked up by name in the other set, so {a=1,
            // b=2} equals {b=2, a=1}.
            int idx = that.indexOfKey(key);
            if (idx == -1 || !StringEquality.areEqual(values[i], that.values[idx]))
                return false;
            i++;
        }
        return true;
    }




    public final void ensureCapacity(int minNewSize) {
        // The requested size may not be below count, so this method never shrinks the arrays.
        Assertions.INSTANCE.isTrue(minNewSize >= count);

        int curCap = keys.length;
        if (curCap >= minNewSize)
            return;
        // Once the arrays hold at least three slots, the new size is twice count; otherwise it is
        // three. A larger request wins, so for count 3 and minNewSize 4, newCap is 6.
        int newCap = curCap >= 3 ? count * 2 : 3;
        if (minNewSize > newCap)
            newCap = minNewSize;

        keys = Arrays.copyOf(keys, newCap);
        values = Arrays.copyOf(values, newCap);
    }



    @Override
    public Attributes clone() {

        Attributes clone = new Attributes();
        clone.addAll(this);
        clone.count = count;
        // The clone's arrays are trimmed to exactly count slots; its next add grows them through
        // ensureCapacity.
        clone.keys = Arrays.copyOf(keys, count);
        clone.values = Arrays.copyOf(values, count);
        // give the userdata map its own copy, so the two sets don't share it
        int i = indexOfKey("/ksoup.userdata");
        if (i != -1) {
            values[i] = new HashMap(MapCasts.asMutableMap(values[i]));
        }
        return clone;
    }

    @Override
    public int hashCode() {
        // Entry hashes are summed, so the result does not depend on order, which matches equals
        // ignoring order.
        int result = count;
        int entries = 0;
        for (int i = 0; i < count; i++) {
            entries += Objects.hashCode(keys[i]) ^ Objects.hashCode(values[i]);
        }
        result = 31 * result + entries;
        return result;
    }

    // Removes every later key that equals an earlier one; returns how many were removed.
    public final int removeDuplicates(ParseSettings parseSettings) {
        if (parseSettings == null) throw new NullPointerException();
        if (count == 0) return 0;

        // With preserveCase false, keys that differ only in case, such as "ID" and "id", count as
        // duplicates.
        boolean preserveCase = parseSettings.preserveAttributeCase();
        int size = count;
        int dupes = 0;
        int i = 0;
        while (i < size) {
            String key = keys[i];
            i++;
            // The inner bound reads count live because removeAt shrinks it, and j-- rechecks the
            // entry that shifted into slot j. For example, keys [a, b, a, a] lose both later "a"
            // entries and the method returns 2.
            for (int j = i; j < count; j++) {
                if ((preserveCase && StringEquality.areEqual(key, keys[j])) || (!preserveCase && StringSearch.equals(key, keys[j], true))) {
                    dupes++;
                    removeAt(j);
                    j--;
                }
            }
        }
        return dupes;
    }

    public final boolean isEmpty() {
        // Counts only visible attributes, so a set holding nothing but user data is empty.
        return size() == 0;
    }

    @Override
    public Iterator iterator() {
        return new AttributeIterator();
    }

    public final String getValue(String key) {
        if (key == null) throw new NullPointerException();
        int i = indexOfKey(key);
        // A missing key and a null value both give "".
        return i == -1 ? "" : companion.valueOrEmpty(values[i]);
    }

    /**
     * Get an attribute value by key, ignoring the case of the key. If multiple keys match, the first is returned.
     * @param key the attribute key
     * @return the attribute value if set; or empty string if not set (or a boolean attribute).
     * @see #hasAttributeIgnoreCase(String)
     */
    public final String getValueIgnoreCase(String key) {
        if (key == null) throw new NullPointerException();
        int i = indexOfKeyIgnoreCase(key);
        return i == -1 ? "" : companion.valueOrEmpty(values[i]);
    }

    public final String[] getKeys() {
        return keys;
    }
    public final Map attributesMap() {
        // Without user data, getUserData returns null, and that null is what reaches asMutableMap.
        return MapCasts.asMutableMap(getUserData("ksoup.attrs"));
    }
    public final int getCount() { return count;
    }
    public final Object[] getValues() { return values;
    }

    /**
     * Check if these Attributes have an attribute with this key, matching case-sensitively.
     * @param key key to check for
     * @return true if the attribute exists, false if not.
     */
    public final boolean hasAttribute(String key) {
        if (key == null) throw new NullPointerException();
        return indexOfKey(key) != -1;
    }

    /**
     * Check if these attributes contain an attribute with a given key, ignoring the case of the key.
     * @param key key to check for
     * @return true if an attribute with this key (case-insensitive) is set.
     */
    public final boolean hasAttributeIgnoreCase(String key) {
        if (key == null) throw new NullPointerException();
        return indexOfKeyIgnoreCase(key) != -1;
    }

    public final boolean hasUserData() {
        // User data is stored as an ordinary entry, so an exact key lookup tests whether it is
        // present.
        return hasAttribute("/ksoup.userdata");

    }

    public final String toHtml() {
        StringBuilderPool stringBuilderPool = StringBuilderPool.INSTANCE;
        // The builder is borrowed from a shared pool and given back by releaseBuilder, whose
        // return value is the produced text.
        StringBuilder string = stringBuilderPool.borrowBuilder();
        appendTo(
            Escaper.companion.of(string),
            new OutputSettings.OutputOptions(null, null, false, false, 0, 0, null, 127, null)
        );
        return stringBuilderPool.releaseBuilder(string);
    }

    @Override
    public String toString() {
        return toHtml();
    }

    public final int size() {
        // Counts only visible keys, so the result can be smaller than count.
        int size = count;
        if (size == 0) return 0;
        int i = 0;
        for (int j = 0; j < size; j++) {
            String string = keys[j];
            if (string != null && !companion.isInternalKey(string)) i++;
        }
        return i;
    }

    public final void lowercaseKeys() {
        int size = count;
        for (int i = 0; i < size; i++) {
            String string = keys[i];
            // Only visible keys are lowercased; internal keys keep their case, so lookups such as
            // "/ksoup.userdata" still find them.
            if (string != null && !companion.isInternalKey(string)) keys[i] = string.toLowerCase(Locale.ROOT);
        }
    }

    public final void appendTo(
        Escaper accum, OutputSettings.OutputOptions out) {
        if (accum == null || out == null) throw new NullPointerException();
        int size = count;
        for (int i = 0; i < size; i++) {
            String string = keys[i];
            if (string != null && !companion.isInternalKey(string)) {
                // A key that validKey maps to null for the output syntax is left out entirely;
                // each written attribute is preceded by one space.
                String key = Attribute.companion.validKey(string, out.syntax());
                if (key != null)
                    Attribute.companion.appendHtml(key, (String) values[i], accum.append(' '), out);
            }
        }
    }

    public final int indexOfKey(String key) {
        if (key == null) throw new NullPointerException();
        int size = count;
        for (int i = 0; i < size; i++) {
            // The first exact match wins, so with duplicate keys only the earliest is found;
            // returns -1 when the key is absent.
            if (StringEquality.areEqual(key, keys[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get the index of a key, ignoring case.
     */
    public final int indexOfKeyIgnoreCase(String key) {
        int size = count;
        for (int i = 0; i < size; i++) {
            // Unlike indexOfKey, this method does not null-check key; its public callers check it
            // first.
            if (StringSearch.equals(key, keys[i], true)) {
                return i;
            }
        }
        return -1;
    }

    public final Attributes putAttr(Attribute attribute) {
        if (attribute == null) throw new NullPointerException();
        // Replaces the value in place when the key exists and appends otherwise, then points the
        // attribute at this set.
        update(attribute.getKey(), attribute.getValue());
        attribute.setParent(Attributes.this);
        return this;
    }

    public final Attributes update(String key, String value) {
        if (key == null) throw new NullPointerException();
        int i = indexOfKey(key);
        if (i != -1) {
            values[i] = value;
        } else {
            add(key, value);
        }
        return this;
    }

    /**
     * Like {@link #update(String, String)}, but finds an existing key ignoring case and then sets it to the given case.
     * @param key key
     * @param value value
     */
    public final void setIgnoreCase(String key, String value) {
        if (key == null) throw new NullPointerException();

        // With "ID=1" stored, setIgnoreCase("id", "2") leaves a single entry, "id=2".
        int i = indexOfKeyIgnoreCase(key);
        if (i != -1) {
            values[i] = value;
            // ensure that the existing case (if different) gets updated to the incoming case
            String currentKey = keys[i];
            if (currentKey != null && !StringEquality.areEqual(currentKey, key)) {
                keys[i] = key;
            }
        } else {
            add(key, value);
        }
    }
}
