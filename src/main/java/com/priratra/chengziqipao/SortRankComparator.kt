package com.priratra.chengziqipao

import kotlin.comparisons.compareValues

class SortRankComparator(
    private val base: Comparator<BookSummary>,
    private val api: AudioApi
) : Comparator<BookSummary> {
    override fun compare(a: BookSummary, b: BookSummary): Int {
        val primary = base.compare(a, b)
        if (primary != 0) {
            return primary
        }
        // The display order only breaks ties left by base, so base order always wins.
        return compareValues(api.resolveDisplayOrder(a), api.resolveDisplayOrder(b))
    }
}
