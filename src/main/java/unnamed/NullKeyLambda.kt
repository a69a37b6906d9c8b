/*
 * Returns null for every valid index, and an out-of-range index still throws from items.
 */
package unnamed

class NullKeyLambda<T>(
    private val items: List<T>
) : (Int) -> Any? {
    fun keyAt(index: Int): Any? {
        items[index]
        return null
    }
    override fun invoke(p1: Int): Any? = keyAt(p1)
}
