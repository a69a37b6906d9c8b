package unnamed

import com.priratra.chengziqipao.BookDetail
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

// The BookSummaryKt helpers in the form the Kotlin callers use (top-level and extension calls).

fun BookSummary.cacheKey(): String = BookSummaryKt.cacheKey(this)

fun isSameBook(detail: BookDetail, summary: BookSummary): Boolean = BookSummaryKt.isSameBook(detail, summary)

fun apiBase(book: BookSummary): String = BookSummaryKt.apiBase(book)

fun hostOf(url: String?): String? = BookSummaryKt.hostOf(url)

@Suppress("UNCHECKED_CAST")
fun List<Episode>.sortEpisodes(): List<Episode> = BookSummaryKt.sortEpisodes(this) as List<Episode>

fun BookDetail.toSummary(): BookSummary = BookSummaryKt.toSummary(this)
