/*
 * Breaks ties left by the base comparator by cover area, with the largest area first.
 */
package com.priratra.chengziqipao

import kotlin.comparisons.compareValues

class CoverAreaComparator(
    private val base: Comparator<LocalBookRecord>
) : Comparator<LocalBookRecord> {
    override fun compare(a: LocalBookRecord, b: LocalBookRecord): Int {
        val primary = base.compare(a, b)
        if (primary != 0) {
            return primary
        }
        // Widening to Long before multiplying stops a large product such as 50000 × 50000 from
        // wrapping.
        val aArea = a.coverWidth.toLong() * a.coverHeight
        val bArea = b.coverWidth.toLong() * b.coverHeight
        return compareValues(bArea, aArea)
    }
}
