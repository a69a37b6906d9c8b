/*
 * Sorts records by coverCached in descending order, because b is passed before a.
 */
package com.priratra.chengziqipao

import kotlin.comparisons.compareValues

class CachedAtComparator : Comparator<LocalBookRecord> {
    override fun compare(a: LocalBookRecord, b: LocalBookRecord): Int {
        return compareValues(b.coverCached, a.coverCached)
    }
}
