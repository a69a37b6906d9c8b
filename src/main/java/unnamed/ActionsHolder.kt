package unnamed

import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

/** A request to listen: the book, its chapters, where to start and the start chapter's text (what ReaderSettings.open takes). */
class ActionsHolder(
    private val book: BookSummary,
    private val episodes: List<Episode>,
    private val initialIndex: Int,
    private val contentText: String,
    private val pageOffset: Int
) {
    fun book() = book
    fun episodes() = episodes
    fun index() = initialIndex
    fun title() = contentText
    fun offset() = pageOffset
}
