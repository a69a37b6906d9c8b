/*
 * Breaks ties left by the base comparator by lastSeenAtMillis, with the most recent first.
 */
package com.priratra.chengziqipao

import kotlin.comparisons.compareValues

class LastSeenComparator(
    private val base: Comparator<LocalBookRecord>
) : Comparator<LocalBookRecord> {
    override fun compare(a: LocalBookRecord, b: LocalBookRecord): Int {
        val primary = base.compare(a, b)
        if (primary != 0) {
            return primary
        }
        // The arguments are swapped so larger timestamps sort earlier, so 2000 comes before 1000.
        return compareValues(b.lastSeenAtMillis, a.lastSeenAtMillis)
    }
}
