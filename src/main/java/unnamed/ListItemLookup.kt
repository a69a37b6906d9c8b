package unnamed

import com.priratra.chengziqipao.Episode

class ListItemLookup(
    private val items: List<Episode>,
) : (Int) -> Any? {

    // Touches the item at the index; no content type is given, so null is returned.
    fun getItem(index: Int): Any? {
        // Fails for an out-of-range index, even though the value is discarded.
        items.get(index)
        return null
    }

    override fun invoke(p0: Int): Any? {
        return getItem(p0)
    }
}
