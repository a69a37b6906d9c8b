/*
 * Exposes a MapStorage as a read-only set of entries. Size and emptiness come from the map,
 * contains looks up the entry's key and compares the values, and iteration scans the control words
 * for occupied slots.
 */
package unnamed

internal class ReadOnlyEntrySet<K, V>(
    private val map: MapStorage<K, V>
) : Set<Map.Entry<K, V>> {
    fun containsEntry(element: Map.Entry<K, V>): Boolean =
        map[element.key] == element.value

    override val size: Int
        get() = map.size

    override fun contains(element: Map.Entry<K, V>): Boolean =
        element is Map.Entry<*, *> && containsEntry(element)

    override fun containsAll(elements: Collection<Map.Entry<K, V>>): Boolean =
        elements.all(::containsEntry)

    override fun isEmpty(): Boolean = map.isEmpty()

    override fun iterator(): Iterator<Map.Entry<K, V>> = iterator {
        val control = map.control
        // The last long of control is never read, because the scan stops at index size - 2.
        val lastControlIndex = control.size - 2
        var i = 0
        while (i <= lastControlIndex) {
            var controlWord = control[i]
            val maskedWord = controlWord.inv().shl(7).and(controlWord).and(-9187201950435737472L)
            if (maskedWord != -9187201950435737472L) {
                // This is 8 for every word except the last, where it is 7: when i ==
                // lastControlIndex, the inverted zero shifts down to 1.
                val maxBit = 8 - i.minus(lastControlIndex).inv().ushr(31)
                repeat(maxBit) { bit ->
                    // A control byte below 0x80 marks an occupied slot
                    if (controlWord.and(255L) < 128L) {
                        // Each word covers eight slots, so word 2, byte 3 is slot 19 in keys and
                        // values.
                        val element = i.shl(3) + bit
                        yield(EntryPair(map.keys[element], map.values[element]))
                    }
                    controlWord = controlWord.shr(8)
                }
                if (maxBit != 8) {
                    break
                }
            }
            if (i == lastControlIndex) {
                break
            } else {
                i++
            }
        }
    }
}
