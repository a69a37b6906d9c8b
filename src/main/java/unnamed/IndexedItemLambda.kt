/*
 * Adapts an index-only callback to an (index, item) action by looking the item up in items.
 */
package unnamed

class IndexedItemLambda<T>(
    private val action: (Int, T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    fun transformIndexedItemAt(index: Int): Any? = action(index, items[index])
    override fun invoke(p1: Int): Any? = transformIndexedItemAt(p1)
}
