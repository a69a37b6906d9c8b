/*
 * Breaks ties left by the base comparator by updatedAt, with the newest first.
 */
package com.priratra.chengziqipao

import kotlin.comparisons.compareValues

class UpdatedAtComparator(
    private val base: Comparator<BookSummary>
) : Comparator<BookSummary> {
    override fun compare(a: BookSummary, b: BookSummary): Int {
        val primary = base.compare(a, b)
        if (primary != 0) {
            return primary
        }
        // Only the first ten characters are compared as text, and a null becomes empty, so it
        // sorts after any non-empty value.
        val aDate = a.updatedAt.orEmpty().take(10)
        val bDate = b.updatedAt.orEmpty().take(10)
        return compareValues(bDate, aDate)
    }
}
