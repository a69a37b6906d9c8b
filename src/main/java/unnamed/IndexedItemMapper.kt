/*
 * Adapts keyGetter into a function of the index alone by reading items[index] first. An index
 * outside items throws.
 */
package unnamed

import com.priratra.chengziqipao.BookSummary

internal class IndexedItemMapper(
    private val keyGetter: (Int, BookSummary) -> Any,
    private val items: List<BookSummary>
): (Int) -> Any {
    override fun invoke(index: Int): Any = mapItem(index)

    fun mapItem(index: Int): Any {
        val item = items[index]
        return keyGetter(index, item)
    }
}
