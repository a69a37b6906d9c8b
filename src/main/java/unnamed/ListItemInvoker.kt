/*
 * Adapts an index-only callback by passing items[index] to transform and returning the result.
 */
package unnamed

class ListItemInvoker<T>(
    private val transform: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    fun transformItemAt(index: Int): Any? = transform(items[index])
    override fun invoke(p1: Int): Any? = transformItemAt(p1)
}
