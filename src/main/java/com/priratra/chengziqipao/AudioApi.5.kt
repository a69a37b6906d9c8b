package com.priratra.chengziqipao

import io.ktor.client.HttpClient
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.delay

class AudioApi {
    private val httpClient = HttpClient()
    private val bookCache = mutableMapOf<String, BookSummary>()
    private val detailCache = mutableMapOf<String, BookDetail>()
    private val chapterCache = mutableMapOf<String, BookDetail?>()
    private val booksCache = mutableMapOf<String, BooksResponse>()
    private val pageCache = mutableMapOf<String, BooksResponse?>()
    private var homeConfig: HomeConfig? = null
    private var listenConfig: ListenConfig? = null
    private val displayOrderSeed = Random.nextInt()

    suspend fun loadCategoryBooks(query: String, count: Int): List<BookSummary> {
        return buildList {
            val ids = linkedMapOf<Int, BookSummary>()
            listOf("recommend", "fiction", "danmei", "male", "female", "new", "finished", "search").forEach { tag ->
                repeat(20) { pageIndex ->
                    val books = runCatching {
                        if (tag == "recommend") {
                            fetchBookPage(page = pageIndex + 1, pageSize = 100, tag = "recommend")
                        } else {
                            fetchBookPage(page = pageIndex + 1, pageSize = 100, category = tag)
                        }
                    }.getOrNull()
                    if (books == null) {
                        // A failed page acts like continue and moves on to the next page index,
                        // not the next tag.
                        return@repeat
                    }
                    books.items.forEach { summary ->
                        if (titleMatches(summary, query)) {
                            // Keyed by id, so a repeated book keeps its first insertion position
                            // and its latest summary.
                            ids[summary.id] = summary
                        }
                    }
                    if (ids.size >= count) {
                        // This returns from loadCategoryBooks itself and skips buildList, as soon
                        // as enough distinct ids have matched.
                        return ids.values.take(count)
                    }
                }
            }
            addAll(ids.values.take(count))
        }
    }

    fun toLocalSummary(record: LocalBookRecord): BookSummary {
        return record.book.copy(
            coverWidth = record.coverWidth,
            coverHeight = record.coverHeight,
            coverBytes = record.coverBytes,
            coverCached = record.coverCached,
            localDisplayOrder = resolveDisplayOrder(record.book)
        )
    }

    // Without a stored order, derives a stable pseudo-random order from the group key.
    fun resolveDisplayOrder(summary: BookSummary): Int {
        // Zero means no stored order. That is why copySnapshot resets it to 0, forcing
        // recomputation here.
        if (summary.localDisplayOrder != 0) {
            return summary.localDisplayOrder
        }
        // The seed is drawn once per AudioApi instance, so this order is stable only for the
        // lifetime of this object and differs between instances.
        val value = Random(getBookGroupKey(summary).hashCode() xor displayOrderSeed).nextInt()
        // abs(Int.MIN_VALUE) overflows and stays negative, so that one value maps to 0 instead.
        if (value == Int.MIN_VALUE) {
            return 0
        }
        return abs(value)
    }

    fun applyLocalRecords(response: BooksResponse): BooksResponse {
        val records = loadLocalBookIndex().records.associateBy { getBookGroupKey(it.book) }
        val items = response.items.map { summary ->
            records[getBookGroupKey(summary)]?.let { toLocalSummary(it) } ?: summary
        }
        return response.copy(items = distinctSortedSummaries(items))
    }

    fun sparseRefreshKey(summary: BookSummary): String {
        return "novel_sparse_refresh_v2_${summaryKey(summary).hashCode()}_${summary.id}"
    }

    suspend fun refreshBook(book: BookSummary): BookDetail? {
        val cached = findDetail(book)
        if (cached != null) {
            return refreshDetail(book, cached)
        }
        val fastDetail = runCatching { loadDetail(book) }.getOrNull()
        if (fastDetail != null) {
            return refreshDetail(book, fastDetail)
        }
        val loadResult = runCatching { fetchBookDetail2(book) }
        return if (loadResult.isSuccess) {
            loadResult.getOrNull()
        } else {
            // On failure, wait, drop the cached chapter entry, then retry. loadDetail is not
            // wrapped here, so its exception propagates.
            delay(1_000L)
            chapterCache.remove(summaryKey(book))
            loadDetail(book)
        }
    }

    fun copySnapshot(snapshot: BookstoreStartupSnapshot): BookstoreStartupSnapshot {
        return snapshot.copy(
            tabBooks = snapshot.tabBooks.mapValues { (_, books) -> books.map { it.copy(localDisplayOrder = 0) } },
            sectionBooks = snapshot.sectionBooks.mapValues { (_, books) -> books.map { it.copy(localDisplayOrder = 0) } }
        )
    }

    fun extractJsonString(json: String, key: String): String? {
        // Returns only the first match, and only for string values without quote characters,
        // including escaped ones.
        return Regex("\"${Regex.escape(key)}\"\\s*:\\s*\"([^\"]*)\"").find(json)?.groupValues?.getOrNull(1)
    }

    companion object
}
