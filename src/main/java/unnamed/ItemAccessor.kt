package unnamed

import com.priratra.chengziqipao.BookSummary

internal class ItemAccessor(
    private val items: List<List<BookSummary>>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = accessItem(p1)

    // The item is only read; no content type is assigned.
    fun accessItem(index: Int): Any? {
        // Indexing still throws for an out-of-range index before null is returned.
        items[index]
        return null
    }
}
