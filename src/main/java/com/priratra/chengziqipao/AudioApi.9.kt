package com.priratra.chengziqipao

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

enum class HorizontalMode {
    Off,
    ManualOnly,
    NextChapterOnly,
    On
}

data class BookIndexState(
    val nextPage: Int = 1,
    val totalPages: Int = 0,
    val totalInCategory: Int = 0,
    val hasMore: Boolean = true
)

data class ChapterContent(
    val title: String?,
    val paragraphs: List<String>
)

data class HomeRankSection(
    val title: String,
    val formatLabel: String,
    val promptText: String
)

data class BookMeta(
    val displayName: String,
    val authorText: String
)

data class BookPoolMeta(
    val latestVersion: Int,
    val pageSize: Int,
    val categoryPageSize: Int
)

data class ReadableBlock(
    val kind: String,
    val label: String,
    val text: String,
    val imageId: String? = null,
    val aspectRatio: Float? = null
)

data class HomeFeatureCardItem(
    val category: String,
    val badge: String,
    val label: String,
    val title: String,
    val subtitle: String,
    val metaText: String,
    val heightDp: Int
)

data class HomeFeatureNavItem(
    val key: String,
    val label: String
)

data class HomeConfig(
    val heroCard: HomeFeatureCardItem? = null,
    val sideCards: List<HomeFeatureCardItem> = emptyList(),
    val latestTitle: String = "",
    val latestHint: String = "",
    val navItems: List<HomeFeatureNavItem> = emptyList(),
    val legacySpotlightTitle: String? = null,
    val journalTitle: String? = null,
    val quoteText: String? = null
)

data class ListenLaneItem(
    val id: String,
    val hint: String,
    val badge: String,
    val label: String,
    val title: String,
    val heightDp: Int
)

data class ListenLaneGroup(
    val id: String,
    val tabLabel: String,
    val kicker: String,
    val title: String,
    val intro: String,
    val items: List<ListenLaneItem>
)

data class ListenConfig(
    val pageTitle: String = "",
    val pageIntro: String = "",
    val recommendedLane: ListenLaneGroup? = null,
    val groups: List<ListenLaneGroup> = emptyList(),
    val editorialTitle: String? = null,
    val editorialLead: String? = null,
    val editorialPoints: List<String> = emptyList()
)

data class BookIndexPage(
    val books: List<BookSummary>,
    val page: Int,
    val totalPages: Int,
    val total: Int,
    val totalUnfiltered: Int,
    val totalUnfilteredPages: Int,
    val allTotal: Int,
    val allTotalPages: Int
)

data class LoadedNovelPage(
    val visibleBooks: List<BookSummary>,
    val pageMeta: BookIndexPage,
    val nextState: BookIndexState
)

data class LocalPromptState(
    val content: String?,
    val message: String?,
    val tone: MessageTone
)

data class NovelScrollTarget(
    val scrollKey: String,
    val anchorKey: String,
    val blockIndex: Int
)

class AudioApi {
    private val httpClient = HttpClient {
        install(HttpTimeout) {
            // Requests and idle sockets give up after 30 s, and connecting gives up after 15 s.
            requestTimeoutMillis = 30_000
            connectTimeoutMillis = 15_000
            socketTimeoutMillis = 30_000
        }
        install(ContentNegotiation) {
            // ignoreUnknownKeys lets replies with extra fields still decode, and encodeDefaults
            // writes fields that hold their default values.
            json(Json { ignoreUnknownKeys = true; encodeDefaults = true })
        }
    }

    private val cacheStore = PreferenceStore("novel_reader_cache_v3")
    private val bookCache = mutableMapOf<String, BookDetail>()
    private val detailCache = mutableMapOf<Int, BookDetail>()
    private val chapterCache = mutableMapOf<String, ChapterContent>()
    private val booksCache = mutableMapOf<String, BooksResponse>()
    private val pageCache = mutableMapOf<String, BookIndexPage>()
    private var cachedItems: List<*>? = null
    private var homeConfig: HomeConfig? = null
    private var listenConfig: ListenConfig? = null
    private var systemInfo: SystemInfoResponse? = null
    private var localIndex: LocalBookIndex? = null
    private val indexMutex = Mutex()
    private val loadMutex = Mutex()
    private val bookLock = Mutex()
    private var lastUpdated = 0L

    private val homeCardShape get() = DesignTokens.radiusNHomeCard
    private val listenCardShape get() = DesignTokens.radiusNListenCard

    // Warms covers of the loaded books, records cover sizes of other listed books in the
    // local index, then prefetches covers of a few books not loaded yet.
    suspend fun warmUpCovers() {
        val books = loadedBooks()
        // Two covers load at once, and the pause paces the requests. If either async call fails,
        // coroutineScope cancels the other and the exception stops the whole warm-up.
        for (chunk in books.chunked(2)) {
            coroutineScope {
                chunk.map { book -> async { cacheCover(book, false) } }.awaitAll()
            }
            delay(80)
        }
        // Books loaded above are left out of the extra prefetch, so their covers are not fetched
        // twice.
        val knownKeys = books.mapTo(LinkedHashSet()) { bookKey(it) }
        val now = currentTimeMillis()
        val candidates = buildList {
            addAll(bookList(64))
            addAll(bookList(28, section = "recommend"))
            for (category in listOf("new", "male", "female", "fiction", "danmei", "finished")) {
                addAll(bookList(36, category))
            }
        }
            .distinctBy { bookKey(it) }
            .filter { !it.coverUrl.isNullOrBlank() }
            .filterNot { it.localCoverWidth > 0 && it.localCoverHeight > 0 && it.localCoverCached }
            .filter { book ->
                val record = localBookIndex().records.firstOrNull { bookKey(it.summary) == bookKey(book) }
                // A book with no record, or a record never stamped, is always probed. Otherwise it
                // is probed again only after cacheTtlMs, which is 6 hours or 21,600,000 ms.
                val checkedAt = record?.coverCheckedAt ?: 0L
                checkedAt <= 0L || now - checkedAt >= cacheTtlMs
            }
        // A null value marks a book whose cover could not be probed.
        val coverResults = LinkedHashMap<String, CoverProbe?>()
        for (chunk in candidates.chunked(2)) {
            coroutineScope {
                chunk.map { book -> async { bookKey(book) to probeCover(book) } }
                    .awaitAll()
                    .forEach { (key, probe) -> coverResults[key] = probe }
            }
            delay(80)
        }
        if (coverResults.isNotEmpty()) {
            // The index is read again under the lock, so only records with a probe result change.
            // Results for books with no record in the index are dropped.
            indexMutex.withLock {
                val checkedAt = currentTimeMillis()
                val index = localBookIndex()
                val records = index.records.map { record ->
                    if (coverResults.containsKey(bookKey(record.summary))) {
                        val probe = coverResults[bookKey(record.summary)]
                        /**
                         * A failed probe only stamps the check time, so that book is skipped until
                         * cacheTtlMs has passed. A successful probe stores the size and clears the
                         * stamp.
                         */
                        if (probe == null) {
                            record.copy(coverCheckedAt = checkedAt)
                        } else {
                            record.copy(
                                coverWidth = probe.width,
                                coverHeight = probe.height,
                                coverBytes = probe.bytes,
                                coverCached = probe.cached,
                                coverCheckedAt = 0L
                            )
                        }
                    } else {
                        record
                    }
                }
                val updated = index.copy(records = records)
                localIndex = updated
                // A failed write to the store is ignored, and the in-memory index still holds the
                // update.
                runCatching {
                    cacheStore.putString(indexStorageKey, appJson.encodeToString(updated))
                }
            }
        }
        val extraBooks = buildList {
            addAll(bookList(6, section = "recommend"))
            for (category in listOf("new", "male", "female", "fiction", "danmei", "finished")) {
                addAll(bookList(6, category))
            }
        }
            .distinctBy { bookKey(it) }
            .filter { bookKey(it) !in knownKeys }
            .take(36)
        for (chunk in extraBooks.chunked(2)) {
            coroutineScope {
                chunk.map { book -> async { cacheCover(book, false) } }.awaitAll()
            }
            delay(120)
        }
        // 200 MiB
        trimImageCache(209715200L)
    }

    suspend fun bookDetail(book: BookSummary): BookDetail {
        // A zero or negative id throws IllegalArgumentException before any cache lookup or fetch.
        require(book.id > 0) { "Book detail requires a positive id" }
        // A cached detail returns without a network fetch. Only a fetched detail is written to the
        // cache.
        cachedDetail(book)?.let { return it }
        val detail = fetchDetail(book)
        cacheDetail(book, detail)
        return detail
    }

    private companion object {
        const val indexStorageKey = "novel_book_index_v3"
        const val cacheTtlMs = 6 * 60 * 60 * 1000L
    }
}
