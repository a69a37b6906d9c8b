/*
 * Loads and caches bookstore data for novels and audio books: list pages, book details, home and
 * listen configurations, banners and cover images, each held in memory and in a preference store.
 * List requests go through fetchBooks, which keys pages with composeKey, stores them and merges
 * their books into a versioned local book index that later drives offline lookups, ordering and
 * cover bookkeeping. Reads pass through applyLocalRecords and distinctSortedSummaries, which swap
 * in each book's indexed copy and order books by a per-launch pseudo-random display order. warmUp,
 * run at the start of loadHomeContent, publishes startup snapshots to a StateFlow in stages, first
 * from stored data and then as the recommend tab and each category arrive; loadHomeContent then
 * prefetches further pages, home sections and covers. Detail lookups try memory, then stored
 * copies, then each candidate API base in turn, and reject any response that describes another
 * book.
 */
package com.priratra.chengziqipao

import coil3.SingletonImageLoader
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.util.Locale
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import unnamed.BookSummaryKt.normalizeTitle
import unnamed.CATEGORIES
import unnamed.CoverImageInfo
import unnamed.BookshelfStore
import unnamed.EpisodeResolveException
import unnamed.LaunchPreferences
import unnamed.apiBase
import unnamed.cacheKey
import unnamed.ChapterContent.fetchChapterContent
import unnamed.fetchCoverSize
import unnamed.getAppContext
import unnamed.getApiBase
import unnamed.getNovelBaseUrl
import unnamed.hostOf
import unnamed.isSameBook
import unnamed.now
import unnamed.prefetchCovers
import unnamed.sortEpisodes
import unnamed.toSummary

enum class HorizontalMode {
    Off,
    ManualOnly,
    NextChapterOnly,
    On
}

/**
 * Defaults describe a list that has not been loaded yet: next page 1, no totals known, and more
 * pages assumed.
 */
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

@Serializable
data class ListenLaneItem(
    val id: String,
    val hint: String,
    val badge: String,
    val label: String,
    val title: String,
    val heightDp: Int
)

@Serializable
data class ListenLaneGroup(
    val id: String,
    val tabLabel: String,
    val kicker: String,
    val title: String,
    val intro: String,
    val items: List<ListenLaneItem>
)

/**
 * Every field has a default, so with appJson's ignoreUnknownKeys a listen config JSON that lacks
 * fields or carries extra ones still decodes; fetchListenConfig reads and stores it in this form.
 */
@Serializable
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

// How a prompt message is shown.
enum class MessageTone {
    Info,
    Success,
    Error
}

/**
 * One instance owns every cache shown here: the in-memory maps live only as long as the object,
 * while LaunchPreferences holds the copies that outlast it. The default HTTP client has 30 s
 * request and socket timeouts, a 15 s connect timeout, and decodes JSON with appJson.
 */
class AudioApi(
    val httpClient: HttpClient = createNeteasePlatformClient(),
) {
    /**
     * Backs every persisted copy: list pages, details, the local book index, home and listen
     * configs, the startup snapshot and the sparse-refresh timestamps. Values are JSON strings
     * written with appJson, and most writes are wrapped in runCatching, so a failed write leaves
     * only the memory copy.
     */
    private val cacheStore = LaunchPreferences()
    /**
     * Audio list pages keyed by "audio|" plus composeKey; filled by fetchAudioBooks and by stored
     * hits in cachedAudioBooks.
     */
    private val audioPageCache = LinkedHashMap<String, BooksResponse>()
    /**
     * Audio details by book id, filled by fetchBookDetail(id) only when the detail has episodes.
     */
    private val detailsById = LinkedHashMap<Int, BookDetail>()
    /**
     * Novel details keyed by getBookGroupKey; filled by cacheBookDetail and by stored hits in
     * findDetail.
     */
    private val detailCache = LinkedHashMap<String, BookDetail>()
    /**
     * Results of the suspending searchBooks, keyed "search|query|page|pageSize"; only non-empty
     * results are put here.
     */
    private val pageCache = LinkedHashMap<String, BooksResponse>()
    private val lookupCache = LinkedHashMap<String, Any>()
    private val libraryLock = Mutex()
    private val homeLock = Mutex()
    private val cacheLock = Mutex()
    /**
     * Starts as an empty snapshot with revision 0; publishSnapshot replaces it at each warm-up
     * stage, so collectors of startupSnapshot see the stages in order.
     */
    private val startupSnapshotState = MutableStateFlow(BookstoreStartupSnapshot(null, emptyMap(), emptyMap(), 0L))
    val startupSnapshot: StateFlow<BookstoreStartupSnapshot> = startupSnapshotState.asStateFlow()

    // Seed stored by an earlier launch, otherwise derived from the clock and this instance.
    private val cacheSalt: Int = cacheStore.readPreference("bookstore_launch_seed_v1")?.hashCode()
        ?: (now().toInt() xor hashCode())

    /**
     * Items of the first recommend page fetched in warmUp; null until that fetch has returned.
     */
    private var cachedBooks: List<BookSummary>? = null
    /**
     * Memory copy of the home config; getHomeConfig fills it from the stored copy and
     * loadHomeConfig from the network.
     */
    private var homeConfig: HomeConfig? = null
    private var listenConfig: ListenConfig? = null
    private var systemInfo: SystemInfoResponse? = null
    /**
     * Memory copy of the local book index. loadLocalBookIndex, mergeBooks and warmUpCovers each
     * replace it with a new object rather than changing it in place.
     */
    private var localIndex: LocalBookIndex? = null
    private var loaded: Boolean = false
    private var restored: Boolean = false
    private var lastRefreshMillis: Long = 0L
    /**
     * Shared by every snapshot builder and by withEnrichedBooks; each one increments it before
     * use, so revisions only grow within an instance.
     */
    private var snapshotRevision: Long = 0
    /**
     * Copy of cacheSalt that resolveDisplayOrder mixes into each book's hash.
     */
    private val displayOrderSeed = cacheSalt
    /**
     * Last non-empty banner list; loadBanners keeps it when a later fetch fails or returns
     * nothing.
     */
    private var banners: List<HomeBannerEntry>? = null

    // Novel list pages by query key (page|pageSize|category|tab|q).
    private val bookCache = LinkedHashMap<String, BooksResponse>()

    // Book lists fetched by home-config API path, keyed by absolute URL.
    private val booksCache = LinkedHashMap<String, BooksResponse>()
    /**
     * Serializes the read, change and write of the local index in mergeBooks and warmUpCovers, so
     * concurrent merges do not drop each other's records.
     */
    private val indexMutex = Mutex()
    /**
     * Held for the whole of loadHomeContent.
     */
    private val bookLock = Mutex()
    /**
     * Held for the whole of warmUp; ready is read and set only while it is held.
     */
    private val clientLazy = Mutex()
    /**
     * Set at the end of a warmUp that got through every stage; later warmUp calls return at once.
     */
    private var ready: Boolean = false
    private var dirty: Boolean = false

    fun cacheBookDetail(summary: BookSummary, detail: BookDetail) {
        // Empty or mismatched details are ignored, so an empty response never replaces a good
        // copy.
        if (detail.episodes.isEmpty() || !isSameBook(detail, summary)) return

        // Memory copy goes under the group key, the stored copy under the per-base key from
        // getNovelDetailCacheKey; a failed store write still leaves the memory copy.
        detailCache[getBookGroupKey(summary)] = detail
        val storageKey = getNovelDetailCacheKey(summary)
        runCatching {
            cacheStore.writePreference(storageKey, appJson.encodeToString(detail))
        }
    }

    /**
     * Shelf books come before recent books, so when a book appears in both, distinctBy keeps the
     * shelf entry. Keeps at most 12 positive-id books of type "reading" from any source but
     * "welfare"; any exception from the store gives an empty list.
     */
    fun recentReadingBooks(): List<BookSummary> {
        return runCatching {
            val store = BookshelfStore()
            (store.loadShelfBooks() + store.loadRecentBooks())
                .filter {
                    it.id > 0 && it.type.equals("reading", ignoreCase = true) &&
                        !it.source.equals("welfare", ignoreCase = true)
                }
                .distinctBy { getBookGroupKey(it) }
                .take(12)
        }.getOrDefault(emptyList())
    }

    fun cachedBookDetail(bookId: Int): BookDetail? {
        // Memory-only lookup: null until fetchBookDetail(id) has stored a detail with episodes for
        // this id.
        return detailsById[bookId]
    }

    // Drops the cached detail, waits briefly, then fetches and caches it again.
    suspend fun refreshBookDetail(summary: BookSummary): BookDetail {
        // Both the memory entry and the stored copy are gone before the fetch, so if
        // fetchBookDetail throws, the exception propagates and neither cache holds this book until
        // a later load succeeds.
        detailCache.remove(getBookGroupKey(summary))
        evictBookDetail(summary)
        delay(500L)
        val detail = fetchBookDetail(summary)
        cacheBookDetail(summary, detail)
        return detail
    }

    // Drops the stored copy of a detail, so the next lookup has to fetch it.
    private fun evictBookDetail(summary: BookSummary) {
        runCatching { cacheStore.writePreference(getNovelDetailCacheKey(summary), null) }
    }

    fun cachedAudioBooks(
        page: Int = 1,
        pageSize: Int = 30,
        sortKey: String? = null,
        source: String? = null,
        tag: String? = null
    ): BooksResponse? {
        // Reads caches only, never the network. The key equals the one fetchAudioBooks builds for
        // the same arguments, because they reach composeKey in the same order.
        val key = "audio|" + composeKey(page, pageSize, sortKey, source, tag)
        val cached = audioPageCache[key]
        if (cached != null) return cached

        val stored = readCachedBooks(getAudioBooksCacheKey(key)) ?: return null
        audioPageCache[key] = stored
        return stored
    }

    /**
     * Collects the api paths referenced by the home configuration and warms the caches for them,
     * followed by the fixed list of tabs and categories, pausing [delayMs] between requests.
     */
    suspend fun prefetchHomeContent(limit: Int, delayMs: Long) {
        // A failed config load leaves config null, so only the fixed tabs and categories below are
        // fetched.
        val config = runCatching { loadHomeConfig(true) }.getOrNull()
        val paths = ArrayList<String>()
        for (tab in config?.tabs ?: emptyList()) {
            paths.addAll(buildList {
                for (item in tab.iconNav?.items ?: emptyList()) {
                    item.moreApi.takeIf { !it.isBlank() }?.let { add(it) }
                }
                for (item in tab.categoryNav?.items ?: emptyList()) {
                    item.moreApi.takeIf { !it.isBlank() }?.let { add(it) }
                }
                for (section in tab.sections) {
                    section.api.takeIf { !it.isBlank() }?.let { add(it) }
                    section.moreApi.takeIf { !it.isBlank() }?.let { add(it) }
                    for (sectionTab in section.tabs) {
                        sectionTab.api.takeIf { !it.isBlank() }?.let { add(it) }
                    }
                    // Paged sections: at most three pages starting from the first page.
                    if (section.refreshable && !section.apiTemplate.isBlank()) {
                        // Example: startPage 0 and maxPage 10 give pages 1 to 3; startPage 5 with
                        // maxPage 2 gives page 5 only.
                        val firstPage = section.startPage.coerceAtLeast(1)
                        val lastPage = section.maxPage.coerceAtLeast(firstPage).coerceAtMost(firstPage + 2)
                        for (page in firstPage..lastPage) {
                            add(section.apiTemplate.replace("{page}", page.toString()))
                        }
                    }
                }
            })
        }
        // Duplicates are removed before limit is applied, so limit counts distinct paths, and a
        // negative limit acts as 0. Each request skips the caches; a failing one is passed over
        // after the same delay.
        for (path in paths.distinct().take(limit.coerceAtLeast(0))) {
            runCatching { fetchBooks(path, true) }
            delay(delayMs)
        }
        // "recommend" is sent as a tab and the others as categories, each as page 1 of 50 books,
        // matching how categoryKeys is split elsewhere.
        for (key in listOf("recommend", "new", "male", "female", "fiction", "danmei", "finished")) {
            runCatching {
                if (key == "recommend") {
                    fetchBooks(page = 1, pageSize = 50, tab = key, forceRefresh = true)
                } else {
                    fetchBooks(page = 1, pageSize = 50, category = key, forceRefresh = true)
                }
            }
            delay(delayMs)
        }
    }

    /**
     * Refetches a detail that lists only a few chapters, at most once every 12 hours per book.
     */
    suspend fun refreshSparseDetail(summary: BookSummary, detail: BookDetail): BookDetail {
        // Only details with one or two episodes qualify; empty and longer lists come back
        // unchanged.
        if (detail.episodes.isEmpty() || detail.episodes.size > 2) {
            return detail
        }
        val key = sparseRefreshKey(summary)
        val lastRefresh = cacheStore.readPreference(key)?.toLongOrNull() ?: 0L
        val now = now()
        // 43,200,000 ms is 12 hours. The timestamp is written before the fetch, so a failed fetch
        // also waits out the full interval before another attempt.
        if (now - lastRefresh < 43200000L) {
            return detail
        }
        cacheStore.writePreference(key, now.toString())
        val fresh = runCatching { fetchBookDetail(summary) }.getOrNull()
        if (fresh != null) {
            // The fresh copy wins only if it has episodes and matches the book. It is returned but
            // not cached here; callers such as syncBookEpisodes cache it themselves.
            return fresh.takeIf { it.episodes.isNotEmpty() && isSameBook(it, summary) } ?: detail
        }
        return detail
    }

    fun cachedBooks(page: Int, pageSize: Int, category: String?, tab: String?, keyword: String?): BooksResponse? {
        val key = composeKey(page, pageSize, category, tab, keyword)
        // A stored hit is not copied into bookCache here, unlike cachedPathBooks; both paths go
        // through applyLocalRecords.
        val response = bookCache[key] ?: readCachedBooks(getNovelBooksCacheKey(key))
        return response?.let { applyLocalRecords(it) }
    }

    /**
     * Example: category " Male " with tab null gives {"category:male"}. These are the bucket tags
     * fetchBooks stores with each page and getLocalBooks filters on.
     */
    fun queryTags(category: String?, tab: String?): Set<String> = buildSet {
        category?.trim()?.takeIf { !it.isBlank() }?.let {
            add("category:" + it.lowercase())
        }
        tab?.trim()?.takeIf { !it.isBlank() }?.let {
            add("tab:" + it.lowercase())
        }
    }

    /**
     * Example: "/api/books?tab=Recommend&page=2" gives "api:/api/books?tab=Recommend&page=2" and
     * "tab:recommend"; only the first category= and tab= parameters are read.
     */
    fun apiTags(apiPath: String): Set<String> = buildSet {
        add("api:$apiPath")
        val ignoreCase = RegexOption.IGNORE_CASE
        Regex("[?&]category=([^&#]+)", ignoreCase).find(apiPath)?.groupValues?.getOrNull(1)
            ?.takeIf { !it.isBlank() }
            ?.let { add("category:" + it.lowercase()) }
        Regex("[?&]tab=([^&#]+)", ignoreCase).find(apiPath)?.groupValues?.getOrNull(1)
            ?.takeIf { !it.isBlank() }
            ?.let { add("tab:" + it.lowercase()) }
    }

    fun cachedPathBooks(path: String): BooksResponse? {
        // Keyed by the absolute URL, the same key fetchBooks(mode) stores under.
        val key = absoluteUrl(path)
        val response = booksCache[key]
            ?: readCachedBooks(getNovelApiCacheKey(key))?.also { booksCache[key] = it }
        return response?.let { applyLocalRecords(it) }
    }

    suspend fun fetchBookDetailAt(detailUrl: String, summary: BookSummary, base: String): BookDetail {
        val getResponse = httpClient.get(detailUrl)
        // The body is read before the status check so the error can quote its first 180
        // characters; a failed read gives an empty body.
        val bodyStr = runCatching { getResponse.bodyAsText() }.getOrDefault("")
        if (!getResponse.status.isSuccess()) {
            error("Book detail request failed: ${getResponse.status} url=$detailUrl body=${bodyStr.take(180)}")
        }
        val parsed = appJson.decodeFromString<BookDetail>(bodyStr)
        // Episodes are sorted, and the detail is stamped with the host of the base that served it,
        // which later selects its per-base cache key.
        val detail = parsed.copyDetail(parsed.episodes.sortEpisodes(), hostOf(base))
        // A blank title or another book's detail counts as failure, so fetchBookDetail goes on to
        // the next base.
        if (detail.title.isBlank() || !isSameBook(detail, summary)) {
            error("Mismatched book detail response url=$detailUrl expected=${summary.id}/${summary.title} actual=${detail.id}/${detail.title}")
        }
        return detail
    }

    fun readCachedBooks(key: String): BooksResponse? {
        // A missing or undecodable entry gives null rather than an error.
        val raw = cacheStore.readPreference(key) ?: return null
        return try {
            appJson.decodeFromString<BooksResponse>(raw)
        } catch (_: Throwable) { null }
    }

    suspend fun fetchBookDetail(summary: BookSummary): BookDetail {
        // Tries the book's own base, then the configured one, then the built-in default, each at
        // most once. It returns the first valid detail; if all fail, the last error is rethrown.
        val candidates = baseUrls(apiBase(summary))
        var lastErr: Throwable? = null
        for (base in candidates) {
            val detailUrl = "$base/api/books/${summary.id}"
            try {
                return fetchBookDetailAt(detailUrl, summary, base)
            } catch (err: Throwable) {
                lastErr = err
            }
        }
        throw lastErr ?: IllegalStateException("Book detail request failed: id=${summary.id}")
    }

    fun searchBooks(query: String): List<BookSummary> {
        // The literal "recommend" is served only from local books (up to 160); other queries try
        // one cached remote page of 30 and fall back to up to 60 local matches.
        val isRecommend = query == "recommend"
        // Local matching goes by bucket tags: getLocalBooks turns the query into category: and
        // tab: tags, so "male" finds books indexed under that category or tab, not by title. With
        // "recommend" no tag is set, so every indexed book qualifies.
        val local = getLocalBooks(if (isRecommend) 160 else 60, null, null, if (!isRecommend) query else null)
        if (isRecommend) return local
        val remote = cachedBooks(1, 30, null, null, query)?.items ?: emptyList()
        return remote.ifEmpty { local }
    }

    fun withEnrichedBooks(snapshot: BookstoreStartupSnapshot): BookstoreStartupSnapshot {
        // The config stays as it is; each list gets display orders from this launch's seed and is
        // re-sorted, and the copy gets a new revision.
        return snapshot.copy(
            snapshot.config,
            snapshot.tabBooks.mapValues { enrichBooks(it.value) },
            snapshot.sectionBooks.mapValues { enrichBooks(it.value) },
            ++snapshotRevision
        )
    }

    // The recommend books the last warm-up fetched.
    fun getCachedBooks(): List<BookSummary>? = cachedBooks

    // The fixed bookstore category keys.
    fun fetchList(): List<String> = CATEGORIES

    // The API path of each home-config section, by tab key; sections without one are left out.
    fun getSectionsByTab(): Map<String, List<String>> = getHomeConfig()?.tabs.orEmpty()
        .associate { tab -> tab.key to tab.sections.map(::sectionTitle).filter { it.isNotBlank() } }

    suspend fun resolveEpisode(episodeId: Int, refresh: Boolean): ResolvedMedia {
        val base = getApiBase()
        // The refresh flag adds refresh=true to the resolve request; nothing else in the URL
        // changes.
        val url = if (refresh) {
            "$base/api/episodes/$episodeId/resolve?refresh=true"
        } else {
            "$base/api/episodes/$episodeId/resolve"
        }
        val response = httpClient.get(url)
        // A non-success status is logged with its diagnostic header and body, then raised as
        // EpisodeResolveException with the status code and diagnostic id.
        if (!response.status.isSuccess()) {
            val diagnosticId = response.headers["x-diagnostic-id"]
            val body = runCatching { response.bodyAsText() }.getOrDefault("")
            println("[AudioApi] resolveEpisode failed: id=$episodeId status=${response.status.value} diagnosticId=$diagnosticId body=$body")
            throw EpisodeResolveException(response.status.value, diagnosticId)
        }
        val media = response.body<ResolvedMedia>()
        if (media.mediaUrl.isBlank()) {
            println("[AudioApi] resolveEpisode returned empty mediaUrl: id=$episodeId")
        }
        // A blank media URL is logged and then raised as an error, so callers never receive one.
        if (media.mediaUrl.isBlank()) error("Episode media URL is empty")
        return media
    }

    fun getHomeConfig(): HomeConfig? {
        var config = homeConfig
        if (config == null) {
            val raw = cacheStore.readPreference("home_config_cache_v2")
            // An undecodable stored copy gives null and leaves memory empty, so the next call
            // reads the store again.
            config = raw?.let { runCatching { appJson.decodeFromString<HomeConfig>(it) }.getOrNull() }
            if (config != null) homeConfig = config
        }
        return config
    }

    suspend fun saveBooksResponse(key: String, response: BooksResponse, merge: Boolean, tags: Set<String>) {
        // An empty response is neither stored nor merged, so an empty page never overwrites a
        // stored non-empty one. With merge set, the books enter the local index under the given
        // tags.
        if (response.items.isEmpty()) return
        runCatching { cacheStore.writePreference(key, appJson.encodeToString(response)) }
        if (merge) mergeBooks(response.items, tags)
    }

    // Filters the local book index by category, tab and query tags.
    fun getLocalBooks(limit: Int, category: String?, tab: String?, query: String?): List<BookSummary> {
        // Tags are built in the same "category:"/"tab:" form as queryTags, lowercased with
        // Locale.ROOT.
        val tags = buildSet {
            category?.trim()?.takeIf { it.isNotBlank() }?.let { add("category:" + it.lowercase(Locale.ROOT)) }
            tab?.trim()?.takeIf { it.isNotBlank() }?.let { add("tab:" + it.lowercase(Locale.ROOT)) }
            query?.trim()?.takeIf { it.isNotBlank() }?.let { addAll(queryTags(it, it)) }
        }
        // With no filter every record passes; otherwise a record needs any bucket in the tag set.
        // The cut to limit happens after sorting, so it keeps the highest display orders, not the
        // most recent records.
        return distinctSortedSummaries(
            loadLocalBookIndex().records.asSequence()
                .filter { hasAnyTag(tags, it) }
                .map(::toLocalSummary)
                .toList()
        ).take(limit)
    }

    suspend fun cacheBookList(keyword: String, response: BooksResponse, keys: Set<String>) =
        saveBooksResponse(getNovelBooksCacheKey(keyword), response, true, keys)

    fun findDetail(book: BookSummary): BookDetail? {
        val key = getBookGroupKey(book)
        // Lookup order: memory, stored per-base copy, older per-id copy; each level rejects empty
        // or mismatched details.
        detailCache[key]?.takeIf { it.episodes.isNotEmpty() && isSameBook(it, book) }?.let { return it }
        val cached = cacheStore.readPreference(getNovelDetailCacheKey(book))
        val decoded = cached?.let {
            runCatching { appJson.decodeFromString<BookDetail>(it) }.getOrNull()
                ?.takeIf { detail -> detail.episodes.isNotEmpty() && isSameBook(detail, book) }
        }
        if (decoded != null) {
            detailCache[key] = decoded
            return decoded
        }
        // Older cache entries are keyed by the book id only; they get the current api base attached.
        val fallback = cacheStore.readPreference(novelDetailCacheKey(book.id))
        val fallbackDetail = fallback?.let {
            runCatching { appJson.decodeFromString<BookDetail>(it) }.getOrNull()
                ?.takeIf { detail -> detail.episodes.isNotEmpty() && isSameBook(detail, book) }
                ?.let { detail -> detail.copyDetail(detail.episodes, apiBase(book)) }
        }
        if (fallbackDetail != null) {
            // Caching the fallback writes it under the per-base key as well, so the next lookup
            // finds it one step earlier.
            cacheBookDetail(book, fallbackDetail)
            return fallbackDetail
        }
        return null
    }

    suspend fun searchBooks(keyword: String, page: Int, pageSize: Int): BooksResponse {
        val q = keyword.trim()
        // A blank keyword returns an empty page at once, without any request.
        if (q.isEmpty()) return BooksResponse(emptyList(), page, pageSize, false)
        val cacheKey = listOf("search", q, page.toString(), pageSize.toString()).joinToString("|")
        pageCache[cacheKey]?.let { return it }

        // Any failure of the search endpoint, decoding included, counts as no result and falls
        // through to the next source.
        val searched = runCatching {
            httpClient.get("${getNovelBaseUrl()}/api/search") {
                parameter("q", q)
                parameter("page", page)
                parameter("pageSize", pageSize)
            }.body<BooksResponse>()
        }.getOrNull()
        if (searched != null && searched.items.isNotEmpty()) {
            pageCache[cacheKey] = searched
            return searched
        }

        // Falls back to the plain book list and keeps only matching titles.
        val compatResponse = runCatching {
            httpClient.get("${getNovelBaseUrl()}/api/books") {
                parameter("q", q)
                parameter("page", page)
                // The page size is raised to at least 30 before titleMatches filters the page.
                parameter("pageSize", pageSize.coerceAtLeast(30))
            }.body<BooksResponse>()
        }.getOrNull()
        val compatSearched = compatResponse?.let { response ->
            val matching = response.items.filter { titleMatches(it, q) }
            // Paging fields of the response are kept; only the items are replaced, deduplicated by
            // id.
            response.copy(items = matching.distinctBy { it.id })
        }
        if (compatSearched != null && compatSearched.items.isNotEmpty()) {
            pageCache[cacheKey] = compatSearched
            return compatSearched
        }

        // Last resort scans the category lists. The result is cached only when non-empty, so an
        // empty search goes to the network again next time.
        val categoryResults = loadCategoryBooks(q, pageSize)
        return BooksResponse(categoryResults, page, pageSize, false).also {
            if (it.items.isNotEmpty()) pageCache[cacheKey] = it
        }
    }

    fun loadBookList(keyword: String): BooksResponse? {
        val cached = readCachedBooks(getNovelBooksCacheKey(keyword))
        var result: BooksResponse? = null
        if (cached != null) {
            // The applied result is put into bookCache under the same keyword, so fetchBooks' next
            // memory hit skips the preference read.
            result = applyLocalRecords(cached)
        }
        if (result != null) {
            bookCache[keyword] = result
            return result
        }
        return null
    }

    fun coverQualityScore(book: BookSummary): Int {
        val url = book.coverUrl?.trim().orEmpty()
        // No cover URL scores −20 for a positive id and −100 otherwise; every URL-based score is
        // at least 40, so these always rank below.
        if (url.isBlank()) return if (book.id > 0) -20 else -100
        val w = book.localCoverWidth.coerceAtLeast(0)
        val h = book.localCoverHeight.coerceAtLeast(0)
        // A locally cached cover with known size scores tier × 1,000,000, above any URL-based
        // score. Example: 800×600 has area 480,000 (below 500,000) and shorter side 600, so it is
        // tier 2, scoring 2,000,000.
        if (book.localCoverCached && w > 0 && h > 0) {
            val area = w.toLong() * h.toLong()
            val shorter = minOf(w, h)
            val tier = when {
                area >= 1_000_000L && shorter >= 600 -> 4
                area >= 500_000L && shorter >= 400 -> 3
                area >= 150_000L && shorter >= 220 -> 2
                else -> 1
            }
            return tier * 1_000_000
        }

        val lower = url.lowercase()
        var score = if (book.id > 0) 138 else 130
        if (lower.contains("/api/image") || lower.contains("/image/")) score += 12
        if (lower.startsWith("https://")) score += 8
        if (lower.contains("r2") || lower.contains("raw/") || lower.contains("master/") || lower.contains("original")) score += 14
        if (Regex("""\.(jpg|jpeg|png|webp)(\?|${'$'})""").containsMatchIn(lower)) score += 6
        val edge = Regex("""(?:^|[^\d])(240|300|360|480|500|600|720|800|960|1080|1200)(?:[^\d]|${'$'})""")
            .findAll(lower)
            .mapNotNull { it.groupValues.getOrNull(1)?.toIntOrNull() }
            .firstOrNull()
        // Only the first listed size found counts, capped at 30 points: 1080 adds 27 and 1200 adds
        // 30.
        if (edge != null) score += (edge / 40).coerceAtMost(30)
        val looksLikeDefault = listOf("default", "placeholder", "nocover", "no-cover").any { lower.contains(it) }
        if (looksLikeDefault) score -= 90
        return score
    }

    /**
     * Scans pages 1 to 20 of each of the eight lists at 100 books per page, so at most 160
     * requests, keeping titleMatches hits by id. buildList, forEach and repeat are inline, so the
     * return below leaves loadCategoryBooks as soon as count distinct books are found.
     */
    suspend fun loadCategoryBooks(query: String, count: Int): List<BookSummary> {
        return buildList {
            val ids = linkedMapOf<Int, BookSummary>()
            listOf("recommend", "fiction", "danmei", "male", "female", "new", "finished", "search").forEach { tag ->
                repeat(20) { pageIndex ->
                    val books = runCatching {
                        if (tag == "recommend") {
                            fetchBooks(page = pageIndex + 1, pageSize = 100, tab = "recommend")
                        } else {
                            fetchBooks(page = pageIndex + 1, pageSize = 100, category = tag)
                        }
                    }.getOrNull()
                    if (books == null) {
                        // A failed page is skipped; the scan goes on with the next page of the
                        // same list.
                        return@repeat
                    }
                    books.items.forEach { summary ->
                        if (titleMatches(summary, query)) {
                            ids[summary.id] = summary
                        }
                    }
                    // With count 0 or less, the first page that loads ends the scan with an empty
                    // list.
                    if (ids.size >= count) {
                        return ids.values.take(count)
                    }
                }
            }
            addAll(ids.values.take(count))
        }
    }

    fun toLocalSummary(record: LocalBookRecord): BookSummary {
        // Copies the record's cover size, byte count and cached flag onto the summary; the display
        // order comes from the record's own book.
        return record.book.copy(
            localCoverWidth = record.coverWidth,
            localCoverHeight = record.coverHeight,
            localCoverBytes = record.coverBytes,
            localCoverCached = record.coverCached,
            localDisplayOrder = resolveDisplayOrder(record.book)
        )
    }

    // Without a stored order, derives a stable pseudo-random order from the group key.
    fun resolveDisplayOrder(summary: BookSummary): Int {
        if (summary.localDisplayOrder != 0) {
            return summary.localDisplayOrder
        }
        // The seed is the launch seed, so this order holds for the whole launch and changes with
        // the next one.
        val value = Random(getBookGroupKey(summary).hashCode() xor displayOrderSeed).nextInt()
        // abs(Int.MIN_VALUE) stays negative in Kotlin, so that single value maps to 0; all others
        // give 0..Int.MAX_VALUE, and distinctSortedSummaries puts higher values first.
        if (value == Int.MIN_VALUE) {
            return 0
        }
        return abs(value)
    }

    fun applyLocalRecords(response: BooksResponse): BooksResponse {
        // Items are matched to index records by group key, and a match replaces the response's
        // copy. Dedup and sort then replace the server's order with display order.
        val records = loadLocalBookIndex().records.associateBy { getBookGroupKey(it.book) }
        val items = response.items.map { summary ->
            records[getBookGroupKey(summary)]?.let { toLocalSummary(it) } ?: summary
        }
        return response.copy(items = distinctSortedSummaries(items))
    }

    fun sparseRefreshKey(summary: BookSummary): String {
        // Mixes the group key's hash with the id, giving one timestamp per book.
        return "novel_sparse_refresh_v2_${getBookGroupKey(summary).hashCode()}_${summary.id}"
    }

    suspend fun refreshBook(book: BookSummary): BookDetail? {
        // Order: cached detail, then bookDetail, which caches what it fetches; both go through the
        // sparse check. The direct fetchBookDetail result is returned without caching or a sparse
        // check.
        val cached = findDetail(book)
        if (cached != null) {
            return refreshSparseDetail(book, cached)
        }
        val fastDetail = runCatching { bookDetail(book) }.getOrNull()
        if (fastDetail != null) {
            return refreshSparseDetail(book, fastDetail)
        }
        val loadResult = runCatching { fetchBookDetail(book) }
        return if (loadResult.isSuccess) {
            loadResult.getOrNull()
        } else {
            // On failure, wait, drop the cached chapter entry, then retry. bookDetail is not
            // wrapped here, so its exception propagates.
            delay(1_000L)
            detailCache.remove(getBookGroupKey(book))
            bookDetail(book)
        }
    }

    fun copySnapshot(snapshot: BookstoreStartupSnapshot): BookstoreStartupSnapshot {
        // Display orders are zeroed so the stored copy carries none; enrichBooks recomputes them
        // with the then-current seed when warmUp reads the copy back. The revision is kept.
        return snapshot.copy(
            snapshot.config,
            snapshot.tabBooks.mapValues { (_, books) -> books.map { it.copy(localDisplayOrder = 0) } },
            snapshot.sectionBooks.mapValues { (_, books) -> books.map { it.copy(localDisplayOrder = 0) } },
            snapshot.revision
        )
    }

    fun extractJsonString(json: String, key: String): String? {
        // Returns the raw value of the first "key": "value" pair anywhere in the text, nested
        // objects included. Escapes are not decoded, a value holding an escaped quote is cut
        // there, and a missing key or non-string value gives null.
        return Regex("\"${Regex.escape(key)}\"\\s*:\\s*\"([^\"]*)\"").find(json)?.groupValues?.getOrNull(1)
    }

    suspend fun refreshBook2(
        book: BookSummary
    ): RefreshHint {
        var lastError: String? = null
        // Each base is tried in turn. A success needs a reply with no title, or one whose
        // normalized title equals the book's; another book, an HTTP error or an exception records
        // lastError and moves on.
        baseUrls(apiBase(book)).forEach { base ->
            val url = "$base/api/books/${book.id}/refresh"
            val result = runCatching { httpClient.get(url) }
            result.exceptionOrNull()?.let { e ->
                lastError = e.message ?: e::class.simpleName
            }
            val response = result.getOrNull() ?: return@forEach
            val text = runCatching { response.bodyAsText() }.getOrDefault("")
            if (response.status.isSuccess()) {
                val returnedTitle = extractJsonString(text, "title")
                if (returnedTitle.isNullOrBlank() || normalizeTitle(returnedTitle) == normalizeTitle(book.title)) {
                    return RefreshHint(
                        ok = true,
                        title = returnedTitle,
                        lastError = null
                    )
                }
                lastError = "Refresh returned another book: expected=${book.title} actual=$returnedTitle"
            } else {
                lastError =
                    "Refresh failed: ${response.status} url=${url} body=${text.take(180)}"
            }
        }
        // Reached only when no base succeeded; carries the last recorded message, or null when
        // there were no bases.
        return RefreshHint(
            ok = false,
            title = null,
            lastError = lastError
        )
    }

    fun buildStartupSnapshot(): BookstoreStartupSnapshot {
        // Built from caches only, with no network. Tab lists use page 1 of 30 under the same key
        // fetchBooks builds, "recommend" as tab and the rest as categories; empty lists are left
        // out.
        val config = getHomeConfig()
        val books = categoryKeys.mapNotNull { category ->
            val key = composeKey(
                1,
                30,
                if (category == "recommend") null else category,
                if (category == "recommend") category else null,
                null
            )
            val response = bookCache[key] ?: readCachedBooks(getNovelBooksCacheKey(key))
            enrichBooks(response?.items ?: emptyList()).takeIf { it.isNotEmpty() }?.let { category to it }
        }.toMap()
        // Section lists are keyed by section id and found through the path sectionTitle picks.
        val apiBooks = (config?.tabs ?: emptyList()).flatMap { it.sections }.mapNotNull { section ->
            sectionTitle(section).takeIf { it.isNotBlank() }?.let { relative ->
                val absolute = absoluteUrl(relative)
                val response = booksCache[absolute] ?: readCachedBooks(getNovelApiCacheKey(absolute))
                response?.items?.takeIf { it.isNotEmpty() }?.let { section.id to enrichBooks(it) }
            }
        }.toMap()
        snapshotRevision += 1L
        return BookstoreStartupSnapshot(
            config,
            books,
            apiBooks,
            snapshotRevision
        )
    }

    private fun withDetailApiBase(
        cache: BooksResponse,
        detailApiBase: String
    ): BooksResponse {
        // Each book keeps its own detail host when hostOf can read one; otherwise it gets the host
        // of the request URL, or the configured base when that gives none.
        val globalBase = hostOf(detailApiBase) ?: getNovelBaseUrl().trimEnd('/')
        return cache.copy(items = cache.items.map { book ->
            book.copy(localDetailApiBase = hostOf(book.localDetailApiBase) ?: globalBase)
        })
    }

    fun enrichBooks(items: List<BookSummary>): List<BookSummary> {
        // displayOrder is reset to 0 first, so resolveDisplayOrder always sees the same starting
        // value.
        return items.map { it.copy(localDisplayOrder = 0) }
            .map { it.copy(localDisplayOrder = resolveDisplayOrder(it)) }
            .let(::distinctSortedSummaries)
    }

    suspend fun loadBanners(
        refresh: Boolean
    ): List<HomeBannerEntry> {
        if (!refresh) {
            // Without refresh, the memory list is returned when present.
            banners?.let { return it }
        }

        // A failed fetch or decode gives an empty list; only a non-empty result replaces the
        // memory copy.
        val loaded = runCatching {
            val response = httpClient.get("https://config.example/image/home_banner.json")
            appJson.decodeFromString<HomeBannerSource>(response.bodyAsText()).home
        }.getOrNull().orEmpty()

        return loaded.also { result ->
            if (result.isNotEmpty()) {
                banners = result
            }
        }
    }

    suspend fun loadHomeConfig(refresh: Boolean): HomeConfig {
        if (!refresh) {
            // Without refresh a cached config is returned when present. Network errors are not
            // caught, so they reach the caller; warmUp and prefetchHomeContent wrap this call in
            // runCatching.
            getHomeConfig()?.let { return it }
        }
        return fetchHomeConfig("https://config.example/app_home_config.json").also { config ->
            homeConfig = config
            runCatching {
                cacheStore.writePreference("home_config_cache_v2", appJson.encodeToString(config))
            }
        }
    }

    private fun tagsFor(book: BookSummary): Set<String> {
        // Only the category name becomes a tag, e.g. " Fiction " gives "category:fiction"; books
        // without a category get none.
        return buildSet {
            book.categoryName
                ?.trim()
                ?.takeIf { it.isNotBlank() }
                ?.lowercase()
                ?.let { add("category:$it") }
        }
    }

    // True when the text is blank or contains one of the known placeholder/error phrases.
    private fun isPlaceholderText(text: String): Boolean {
        val normalized = text.trim()
        if (normalized.isBlank()) {
            return true
        }
        val placeholders = listOf(
            "本章内容为空",
            "正文正在准备",
            "章节内容暂未加载成功",
            "本章内容加载失败",
            "加载失败",
            "请求失败",
            "内容获取失败"
        )
        // A phrase anywhere in the text counts, whatever else the text holds.
        return placeholders.any { normalized.contains(it, ignoreCase = true) }
    }

    /**
     * Older per-id key; findDetail reads it only as a last fallback.
     */
    private fun novelDetailCacheKey(bookId: Int): String = "novel_detail_cache_v3_$bookId"

    suspend fun fetchListenConfig(forceRefresh: Boolean): ListenConfig {
        // Without forceRefresh: memory, then the stored copy, then the network; with it, straight
        // to the network.
        if (!forceRefresh) {
            listenConfig?.let { return it }
            val cached = cacheStore.readPreference(LISTEN_CONFIG_CACHE_KEY)
            if (cached != null) {
                val decoded = runCatching { appJson.decodeFromString<ListenConfig>(cached) }.getOrNull()
                if (decoded != null) {
                    listenConfig = decoded
                    return decoded
                }
            }
        }
        // Network and decode errors propagate; a failed store write is ignored.
        val fresh = appJson.decodeFromString<ListenConfig>(httpClient.get(LISTEN_CONFIG_URL).bodyAsText())
        listenConfig = fresh
        runCatching {
            cacheStore.writePreference(LISTEN_CONFIG_CACHE_KEY, appJson.encodeToString(fresh))
        }
        return fresh
    }

    suspend fun fetchHomeConfig(configUrl: String): HomeConfig {
        val response = httpClient.get(configUrl)
        val raw = response.bodyAsText()
        val trimmed = raw.trim()
        // A body that does not start with "<" after trimming is decoded as JSON directly.
        if (!trimmed.startsWith("<")) {
            return appJson.decodeFromString(raw)
        }
        // An HTML page is returned instead of JSON: follow the link it points to
        val redirectUrl = Regex("href=\"([^\"]+)\"")
            .find(raw)
            ?.groupValues
            ?.getOrNull(1)
            ?.replace("&amp;", "&")
        if (redirectUrl.isNullOrBlank()) {
            return appJson.decodeFromString(raw)
        }
        // Only one link is followed; the linked body is decoded as JSON without another HTML
        // check.
        return httpClient.get(redirectUrl).bodyAsText().let { appJson.decodeFromString(it) }
    }

    suspend fun fetchSystemInfo(): SystemInfoResponse {
        // Once fetched, the info is kept in memory for this instance; a failed request is not
        // kept, so the next call tries again.
        systemInfo?.let { return it }
        return httpClient.get("${getApiBase()}/api/system/info").body<SystemInfoResponse>()
            .also { systemInfo = it }
    }

    fun loadLocalBookIndex(): LocalBookIndex {
        // Memory copy first; a stored index with the current version is used as is. A missing,
        // undecodable or other-version index is rebuilt below and stored, keeping the records of
        // an other-version index.
        localIndex?.let { return it }
        val loaded = cacheStore.readPreference(NOVEL_BOOK_INDEX_KEY)?.let { cached ->
            runCatching { appJson.decodeFromString<LocalBookIndex>(cached) }.getOrNull()
        }
        if (loaded != null && loaded.version == LOCAL_BOOK_INDEX_SCHEMA_VERSION) {
            localIndex = loaded
            return loaded
        }
        val seenAt = now()
        var migratedRecords: List<LocalBookRecord> = loaded?.records ?: emptyList()
        // Nothing indexed yet: build the records from the older book pool cache
        if (migratedRecords.isEmpty()) {
            val poolBooks = cacheStore.readPreference(NOVEL_BOOK_POOL_CACHE_KEY)?.let { cached ->
                runCatching { appJson.decodeFromString<List<BookSummary>>(cached) }.getOrNull()
            } ?: emptyList()
            // Each pooled book becomes a record first and last seen now, tagged from its category,
            // with no recorded cover failure.
            migratedRecords = poolBooks.map { summary ->
                LocalBookRecord(
                    summary,
                    tagsFor(summary),
                    seenAt,
                    seenAt,
                    summary.localCoverWidth,
                    summary.localCoverHeight,
                    summary.localCoverBytes,
                    summary.localCoverCached,
                    0L,
                )
            }
        }
        // A record needs a title and either a positive id or a source URL; each book gets a detail
        // host, falling back to the configured API base, and its category tag is added to its
        // buckets.
        val records = migratedRecords
            .filter { record ->
                record.book.title.isNotBlank() &&
                    (record.book.id > 0 || !record.book.sourceUrl.isNullOrBlank())
            }
            .map { record ->
                val detailApiBase = hostOf(record.book.localDetailApiBase)
                    ?: getApiBase().trimEnd('/')
                val book = record.book.copy(localDetailApiBase = detailApiBase)
                record.copy(book, record.buckets + tagsFor(book), record.cachedAtMillis, record.lastSeenAtMillis, record.coverWidth, record.coverHeight, record.coverBytes, record.coverCached, record.coverFailedAtMillis)
            }
            .groupBy { getBookGroupKey(it.book) }
            .values
            .map { group ->
                // Keep the most recent record of each book and merge the keys of all duplicates
                val latest = group.maxByOrNull { it.lastSeenAtMillis }!!
                latest.copy(latest.book, group.flatMap { it.buckets }.toSet(), latest.cachedAtMillis, latest.lastSeenAtMillis, latest.coverWidth, latest.coverHeight, latest.coverBytes, latest.coverCached, latest.coverFailedAtMillis)
            }
        val normalized = LocalBookIndex(
            LOCAL_BOOK_INDEX_SCHEMA_VERSION,
            records,
        )
        // The rebuilt index is stored even when it is empty, so the next launch reads it with the
        // current version.
        localIndex = normalized
        runCatching {
            cacheStore.writePreference(NOVEL_BOOK_INDEX_KEY, appJson.encodeToString(normalized))
        }
        return normalized
    }

    /**
     * Stored name built from String.hashCode of the composed audio key, such as
     * "audio|1|30||recommend|".
     */
    fun getAudioBooksCacheKey(gender: String): String = "audio_books_cache_v2_${gender.hashCode()}"

    fun getBookGroupKey(summary: BookSummary): String = summary.cacheKey()

    fun getNovelApiCacheKey(url: String): String = "novel_api_cache_v3_${url.hashCode()}"

    fun getNovelBooksCacheKey(filter: String): String = "novel_books_cache_v3_${filter.hashCode()}"

    /**
     * The same id under two API bases is stored as two separate entries.
     */
    fun getNovelDetailCacheKey(summary: BookSummary): String =
        "novel_detail_cache_v4_${apiBase(summary).hashCode()}_${summary.id}"

    fun titleMatches(book: BookSummary, query: String): Boolean {
        // Queries shorter than two characters after normalizeKey never match.
        val normalizedQuery = normalizeKey(query)
        if (normalizedQuery.length < 2) return false
        val title = normalizeKey(book.title)
        // A match is any of: the query inside title, author, description, category name or source
        // URL together; the title (two or more characters) inside the query; or every query
        // character somewhere in the title, so "ab" matches a title "bxa".
        val fullText = normalizeKey(listOfNotNull(book.title, book.author, book.description, book.categoryName, book.sourceUrl).joinToString(" "))
        // Last resort: every character of the query appears somewhere in the title.
        return fullText.contains(normalizedQuery) || title.contains(normalizedQuery) || (normalizedQuery.contains(title) && title.length >= 2) || (normalizedQuery.length >= 2 && normalizedQuery.all { title.contains(it) })
    }

    private suspend fun mergeBooks(books: List<BookSummary>, buckets: Set<String>) {
        if (books.isEmpty()) return
        // Everything from reading the index to writing it back happens under indexMutex.
        indexMutex.withLock {
            val now = now()
            val current = loadLocalBookIndex().records.associateBy { getBookGroupKey(it.book) }.toMutableMap()
            books.filter { it.title.isNotBlank() && (it.id > 0 || !it.sourceUrl.isNullOrBlank()) }.forEach { incoming ->
                val key = getBookGroupKey(incoming)
                val existing = current[key]
                val previousCover = existing?.book
                // Cover metadata carries over only while the cover URL stays the same.
                val sameCover = previousCover?.coverUrl?.trim() == incoming.coverUrl?.trim()
                // The summary's cover fields mirror the record's, so toLocalSummary and the record
                // agree.
                val incomingCover = incoming.copy(
                    localCoverWidth = if (sameCover) existing?.coverWidth ?: 0 else 0,
                    localCoverHeight = if (sameCover) existing?.coverHeight ?: 0 else 0,
                    localCoverBytes = if (sameCover) existing?.coverBytes ?: 0L else 0L,
                    localCoverCached = sameCover && existing?.coverCached == true,
                )
                // cachedAtMillis keeps the time the book was first stored, while lastSeenAtMillis
                // moves to this merge. Buckets only grow, and are never removed here.
                current[key] = LocalBookRecord(
                    incomingCover,
                    existing?.buckets.orEmpty() + buckets + tagsFor(incoming),
                    existing?.cachedAtMillis?.takeIf { it > 0 } ?: now,
                    now,
                    if (sameCover) existing?.coverWidth ?: 0 else 0,
                    if (sameCover) existing?.coverHeight ?: 0 else 0,
                    if (sameCover) existing?.coverBytes ?: 0L else 0L,
                    sameCover && existing?.coverCached == true,
                    if (sameCover) existing?.coverFailedAtMillis ?: 0L else 0L,
                )
            }
            // Keeps the 1,200 most recently seen records; books merged in one call share the same
            // time, so among them a newer cachedAtMillis comes first, then title. Records beyond
            // 1,200 leave both memory and store. Version 4 equals LOCAL_BOOK_INDEX_SCHEMA_VERSION
            // and the key equals NOVEL_BOOK_INDEX_KEY, so loadLocalBookIndex accepts what is
            // written here.
            val next = LocalBookIndex(
                4,
                current.values
                    .sortedWith(
                        compareByDescending<LocalBookRecord> { it.lastSeenAtMillis }
                            .thenByDescending { it.cachedAtMillis }
                            .thenBy { it.book.title }
                    )
                    .take(1200),
            )
            localIndex = next
            runCatching { cacheStore.writePreference("novel_book_index_v3", appJson.encodeToString(next)) }
        }
    }

    fun absoluteUrl(value: String): String {
        val text = value.trim()
        return if (text.startsWith("http://") || text.startsWith("https://")) text
        else if (text.startsWith("/")) "${getNovelBaseUrl()}$text"
        else "${getNovelBaseUrl()}/$text"
    }

    /**
     * Removes whitespace and the listed brackets and punctuation after lowercasing, e.g. "《Foo
     * Bar》!" gives "foobar".
     */
    fun normalizeKey(text: String): String =
        text.trim().lowercase().replace(Regex("[\\s《》【】\\[\\]（）()\"“”'，。！？!?:：;；、·._\\-]+"), "")

    suspend fun fetchBookDetail(id: Int): BookDetail? {
        // A memory hit counts only when it has episodes.
        detailsById[id]?.takeIf { it.episodes.isNotEmpty() }?.let { return it }
        val client = httpClient
        val response = client.get("${getApiBase()}/api/books/$id")
        if (!response.status.isSuccess()) {
            error("Audio book detail request failed: ${response.status}")
        }
        val detail = response.body<BookDetail>()
        // The detail is rejected with an error when its id differs or its title is blank;
        // otherwise it is stored when it has episodes and removed when it has none. The detail
        // host is kept as the server sent it.
        return detail
            .copyDetail(detail.episodes.sortEpisodes(), detail.localDetailApiBase)
            .takeIf { it.id == id && it.title.isNotBlank() }
            ?.also {
                if (it.episodes.isNotEmpty()) detailsById[id] = it else detailsById.remove(id)
            }
            ?: error("Invalid audio book detail response")
    }

    fun baseUrls(preferred: String?): List<String> {
        // Order is the preferred base, the configured base, then the built-in default; unreadable
        // entries are dropped and a repeat keeps its first place.
        return listOf(preferred, getNovelBaseUrl(), DEFAULT_NOVEL_BASE_URL)
            .mapNotNull { hostOf(it) }
            .distinct()
    }

    // The audio book list; cachedAudioBooks reads the pages it stores.
    suspend fun fetchAudioBooks(
        page: Int,
        pageSize: Int,
        category: String?,
        tab: String?,
        keyword: String?,
        forceRefresh: Boolean = false,
    ): BooksResponse? {
        // The "audio|" prefix keeps these keys apart from novel keys built by the same composeKey.
        val cacheKey = "audio|" + composeKey(page, pageSize, category, tab, keyword)
        if (!forceRefresh) {
            audioPageCache[cacheKey]?.let { return it }
            readCachedBooks(getAudioBooksCacheKey(cacheKey))?.let {
                audioPageCache[cacheKey] = it
                return it
            }
        }
        val client = httpClient
        val response = client.get("${getApiBase()}/api/books") {
            parameter("page", page)
            parameter("pageSize", pageSize)
            if (!category.isNullOrBlank()) parameter("category", category)
            if (!tab.isNullOrBlank()) parameter("tab", tab)
            if (!keyword.isNullOrBlank()) parameter("q", keyword)
            if (forceRefresh) parameter("refresh", "true")
        }.body<BooksResponse>()
        // An empty search result is not cached.
        if (keyword.isNullOrBlank() || response.items.isNotEmpty()) {
            audioPageCache[cacheKey] = response
            // merge is false, so audio pages never enter the local book index.
            saveBooksResponse(getAudioBooksCacheKey(cacheKey), response, false, emptySet())
        }
        return response
    }

    fun bookKey(book: BookSummary): String = book.cacheKey()

    // Warms covers of the loaded books, records cover sizes of other listed books in the
    // local index, then prefetches covers of a few books not loaded yet.
    suspend fun warmUpCovers() {
        val books = loadedBooks()
        // Loaded books go two at a time, both downloads at once, with 80 ms between pairs.
        for (chunk in books.chunked(2)) {
            coroutineScope {
                chunk.map { book -> async { cacheCover(book, false) } }.awaitAll()
            }
            delay(80)
        }
        val knownKeys = books.mapTo(LinkedHashSet()) { bookKey(it) }
        val now = now()
        // Up to 64 books from the whole index, 28 from recommend and 36 from each of six
        // categories, then deduplicated; books with a known size and a cached cover are dropped.
        val candidates = buildList {
            addAll(getLocalBooks(64, null, null, null))
            addAll(getLocalBooks(28, null, "recommend", null))
            for (category in listOf("new", "male", "female", "fiction", "danmei", "finished")) {
                addAll(getLocalBooks(36, category, null, null))
            }
        }
            .distinctBy { bookKey(it) }
            .filter { !it.coverUrl.isNullOrBlank() }
            .filterNot { it.localCoverWidth > 0 && it.localCoverHeight > 0 && it.localCoverCached }
            .filter { book ->
                val record = loadLocalBookIndex().records.firstOrNull { bookKey(it.book) == bookKey(book) }
                // coverFailedAtMillis is set only when a probe fails and reset to 0 on success, so
                // a book whose probe failed waits cacheTtlMs (6 hours) before it is probed again.
                val checkedAt = record?.coverFailedAtMillis ?: 0L
                checkedAt <= 0L || now - checkedAt >= cacheTtlMs
            }
        // A null value marks a book whose cover could not be probed.
        val coverResults = LinkedHashMap<String, CoverImageInfo?>()
        for (chunk in candidates.chunked(2)) {
            coroutineScope {
                chunk.map { book -> async { bookKey(book) to fetchCoverSize(book) } }
                    .awaitAll()
                    .forEach { (key, probe) -> coverResults[key] = probe }
            }
            delay(80)
        }
        // All probe results go into the index in one write under the lock; records that were not
        // probed stay unchanged.
        if (coverResults.isNotEmpty()) {
            indexMutex.withLock {
                val checkedAt = now()
                val index = loadLocalBookIndex()
                val records = index.records.map { record ->
                    if (coverResults.containsKey(bookKey(record.book))) {
                        val probe = coverResults[bookKey(record.book)]
                        if (probe == null) {
                            // A failed probe keeps the old cover data and only stamps the failure
                            // time.
                            record.copy(record.book, record.buckets, record.cachedAtMillis, record.lastSeenAtMillis, record.coverWidth, record.coverHeight, record.coverBytes, record.coverCached, checkedAt)
                        } else {
                            record.copy(
                                record.book,
                                record.buckets,
                                record.cachedAtMillis,
                                record.lastSeenAtMillis,
                                probe.coverWidth,
                                probe.coverHeight,
                                probe.fileSizeBytes,
                                probe.cachedLocally,
                                0L
                            )
                        }
                    } else {
                        record
                    }
                }
                val updated = index.copy(index.version, records)
                localIndex = updated
                runCatching {
                    cacheStore.writePreference(indexStorageKey, appJson.encodeToString(updated))
                }
            }
        }
        // Up to 6 books from recommend and from each category, minus those already handled in the
        // first pass, 36 at most, with 120 ms between pairs.
        val extraBooks = buildList {
            addAll(getLocalBooks(6, null, "recommend", null))
            for (category in listOf("new", "male", "female", "fiction", "danmei", "finished")) {
                addAll(getLocalBooks(6, category, null, null))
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
        // Ids of 0 or less raise IllegalArgumentException before any cache is read.
        require(book.id > 0) { "Book detail requires a positive id" }
        findDetail(book)?.let { return it }
        val detail = fetchBookDetail(book)
        // cacheBookDetail skips an empty detail, so one without episodes is returned but not
        // stored.
        cacheBookDetail(book, detail)
        return detail
    }

    // The books held by the in-memory list caches, each once.
    private fun loadedBooks(): List<BookSummary> =
        (bookCache.values + booksCache.values + audioPageCache.values).flatMap { it.items }.distinctBy { bookKey(it) }

    // Downloads a book's cover into the image cache; without force, a cover already cached is skipped.
    suspend fun cacheCover(book: BookSummary, force: Boolean) {
        if (force || !book.localCoverCached) prefetchCovers(listOfNotNull(book.coverUrl))
    }

    // Empties the cover image cache once it holds more than maxBytes.
    private fun trimImageCache(maxBytes: Long) {
        val context = getAppContext() ?: return
        val cache = SingletonImageLoader.get(context).diskCache ?: return
        if (cache.size > maxBytes) cache.clear()
    }

    suspend fun syncBookEpisodes(book: BookSummary, preview: Boolean) {
        // The network comes first; the cached copy is used only when the fetch fails, and with
        // neither the method returns.
        val initial = runCatching { fetchBookDetail(book) }.getOrNull()
            ?: findDetail(book)
            ?: return
        if (!isSameBook(initial, book)) return
        val detail = refreshSparseDetail(book, initial)
        if (!isSameBook(detail, book)) return
        cacheBookDetail(book, detail)
        var placeholder = false
        for ((index, episode) in detail.episodes.take(3).withIndex()) {
            // A failed chapter fetch counts as empty text, which isPlaceholderText treats as a
            // placeholder.
            val content = runCatching {
                fetchChapterContent(book, episode)
            }.getOrDefault("")
            if (index == 0) {
                placeholder = isPlaceholderText(content.orEmpty())
            }
            delay(60)
        }
        // Reload the detail only when the first chapter did not look like a placeholder
        if (!preview || placeholder || detail.episodes.isEmpty()) return
        val firstDetail = runCatching { bookDetail(book) }.getOrNull() ?: return
        if (!isSameBook(firstDetail, book) || firstDetail.episodes.isEmpty()) return
        cacheBookDetail(book, firstDetail)
        // The second pass uses a summary built from the new detail rather than the book passed in.
        val summary = firstDetail.toSummary()
        for (episode in firstDetail.episodes.take(3)) {
            runCatching { fetchChapterContent(summary, episode) }
            delay(60)
        }
    }

    suspend fun fetchBooks(
        page: Int,
        pageSize: Int,
        category: String? = null,
        tab: String? = null,
        query: String? = null,
        forceRefresh: Boolean = false
    ): BooksResponse {
        val key = composeKey(page, pageSize, category, tab, query)
        if (!forceRefresh) {
            // A memory hit is used only if applyLocalRecords returns non-null. Otherwise the stored
            // list is tried next.
            bookCache[key]?.let { cached ->
                applyLocalRecords(cached)?.let { return it }
            }
            loadBookList(key)?.let { return it }
        }
        val url = "${getApiBase()}/api/books"
        // Blank category, tab or query are left out of the request; refresh=true is sent only with
        // forceRefresh.
        val response: BooksResponse = httpClient.get(url) {
            parameter("page", page)
            parameter("pageSize", pageSize)
            if (!category.isNullOrBlank()) parameter("category", category)
            if (!tab.isNullOrBlank()) parameter("tab", tab)
            if (!query.isNullOrBlank()) parameter("q", query)
            if (forceRefresh) parameter("refresh", "true")
        }.body()
        // Every book is stamped with a detail host, falling back to the current API base.
        val normalized = withDetailApiBase(response, getApiBase())
        // Pages without a query are always cached; tags come from category and tab only, never
        // from the query.
        if (query.isNullOrBlank() || normalized.items.isNotEmpty()) {
            bookCache[key] = normalized
            val tagSet = queryTags(category, tab)
            saveBooksResponse(getNovelBooksCacheKey(key), normalized, true, tagSet)
        }
        return normalized
    }

    suspend fun loadHomeContent() {
        // The lock is taken before try, so the unlock in finally always pairs with it. A
        // concurrent caller waits for the running load, then returns at the dirty check.
        bookLock.lock()

        try {
            // Set once a full load has completed; later calls do nothing.
            if (dirty) {
                return
            }

            // If warmUp throws, the exception leaves through finally with dirty still false, so
            // the next call starts over.
            warmUp()
            // Pages 2 and 3 of recommend plus page 2 of six categories make eight triples, run as
            // four pairs with 80 ms between them.
            val initialBatches = buildList {
                for (page in 2..3) {
                    add(Triple(page, "recommend", true))
                }
                for (tag in listOf("new", "male", "female", "fiction", "danmei", "finished")) {
                    add(Triple(2, tag, true))
                }
            }.chunked(2)
            for (batch in initialBatches) {
                SearchBatchLoader(batch, this)
                delay(80L)
            }

            runCatching { warmUpCovers() }

            delay(160L)
            runCatching { prefetchHomeContent(limit = 18, delayMs = 180L) }
            // A second cover pass picks up books from the sections that prefetchHomeContent just
            // cached.
            runCatching { warmUpCovers() }
            runCatching { fetchListenConfig(forceRefresh = false) }
            runCatching { fetchBooks(page = 1, pageSize = 30, tab = "recommend") }
            // These four keys are sent as tab values, unlike the categories above.
            for (tag in listOf("new", "male", "female", "radio")) {
                runCatching { fetchBooks(page = 1, pageSize = 30, tab = tag) }
                delay(120L)
            }
            dirty = true
        } finally {
            bookLock.unlock()
        }
    }

    suspend fun warmUp() {
        clientLazy.withLock {
            if (ready) return
            // A stored snapshot is used only when it has tab books; otherwise one is built from
            // cached pages and published only if it has tab books.
            val cached = cacheStore.readPreference(BOOKSTORE_SNAPSHOT_KEY)?.let {
                runCatching { appJson.decodeFromString<BookstoreStartupSnapshot>(it) }.getOrNull()
            }?.takeIf { it.hasTabBooks }
            if (cached != null) {
                publishSnapshot(withEnrichedBooks(cached), "compact-cache-ready")
            } else {
                val snapshot = buildStartupSnapshot()
                if (snapshot.hasTabBooks) {
                    publishSnapshot(snapshot, "page-cache-ready")
                }
            }
            loadLocalBookIndex()
            // This stage is persisted and uses the memory home config, or the default one when
            // none is loaded.
            publishConfig(stage = "local-ready", persist = true)

            // The home config and the recommend page load concurrently. A failed recommend fetch
            // is not caught, so it leaves warmUp with ready still false.
            val config = coroutineScope {
                val homeDeferred = async { runCatching { loadHomeConfig(false) }.getOrNull() }
                val bookstoreDeferred = async { fetchBooks(page = 1, pageSize = 30, tab = ARG_RECOMMEND) }
                cachedBooks = bookstoreDeferred.await().items
                // A failed config load falls back to the empty default, so later stages still
                // publish.
                val home = homeDeferred.await() ?: defaultHomeConfig()
                publishConfig(home, "recommend-ready")
                home
            }

            // Load the remaining categories two at a time, publishing after each batch
            categoryKeys.filter { it != ARG_RECOMMEND }.chunked(2).forEachIndexed { index, batch ->
                coroutineScope {
                    batch.map { key -> async { fetchBooks(page = 1, pageSize = 30, category = key) } }.awaitAll()
                }
                publishConfig(config, "categories-${index + 1}")
                delay(60L)
            }

            ready = true
            // The final stage is persisted, so the next launch can start from it.
            publishConfig(config, "critical-ready", true)
        }
    }

    suspend fun fetchBooks(mode: String, forceRefresh: Boolean = false): BooksResponse {
        val url = absoluteUrl(mode)
        val cacheKey = getNovelApiCacheKey(url)
        if (!forceRefresh) {
            // A memory hit is still passed through applyLocalRecords; a stored hit is copied into
            // memory first.
            booksCache[url]?.let { applyLocalRecords(it) }?.let { return it }
            readCachedBooks(cacheKey)?.let {
                booksCache[url] = it
                return applyLocalRecords(it)
            }
        }

        // expectSuccess makes a non-success status throw, so an error response is never cached.
        val response = httpClient.get(url) { expectSuccess = true }.body<BooksResponse>()
        val normalized = withDetailApiBase(response, url)
        booksCache[url] = normalized
        // Tags come from the path itself through apiTags. The returned list is not passed through
        // applyLocalRecords, unlike the cached paths above.
        saveBooksResponse(cacheKey, normalized, true, apiTags(mode))
        return normalized
    }

    fun publishSnapshot(
        snapshot: BookstoreStartupSnapshot,
        stage: String,
        persist: Boolean = false,
    ) {
        // The StateFlow is always updated; storage happens only when persist is set and the
        // snapshot has tab books, and a failed write is ignored.
        startupSnapshotState.value = snapshot
        if (persist && snapshot.hasTabBooks) {
            val compact = copySnapshot(snapshot)
            runCatching {
                cacheStore.writePreference(
                    BOOKSTORE_SNAPSHOT_KEY,
                    appJson.encodeToString<BookstoreStartupSnapshot>(compact),
                )
            }
        }
        println("[BookstoreWarmup] stage=$stage revision=${snapshot.revision} tabs=${snapshot.tabBooks.size} books=${snapshot.tabBooks.values.sumOf { it.size }} sections=${snapshot.sectionBooks.size}")
    }

    fun publishConfig(
        config: HomeConfig = homeConfig ?: defaultHomeConfig(),
        stage: String,
        persist: Boolean = false,
    ) {
        // The default config is evaluated at each call, so it reflects the memory copy at that
        // moment; the snapshot is built from caches only.
        publishSnapshot(buildStartupSnapshot(config), stage, persist)
    }

    fun composeKey(major: Int, minor: Int, primary: String?, secondary: String?, query: String?): String {
        // Example: page 1, size 30, no category, tab "recommend", no query gives
        // "1|30||recommend|"; only the query is trimmed.
        return listOf(
            major.toString(),
            minor.toString(),
            primary ?: "",
            secondary ?: "",
            (query ?: "").trim().toString(),
        ).joinToString("|")
    }

    fun sectionTitle(section: HomeConfigSection): String {
        // Returns an API path, not a title. Priority: a refreshable template with its start page
        // filled in, then api, then the first tab's api, else empty. Example: template
        // "/api/list?page={page}" with startPage 0 gives "/api/list?page=1".
        return if (section.refreshable && section.apiTemplate.isNotBlank()) {
            section.apiTemplate.replace("{page}", section.startPage.coerceAtLeast(1).toString())
        } else if (section.api.isNotBlank()) {
            section.api
        } else {
            section.tabs.firstOrNull()?.api.orEmpty()
        }
    }

    fun buildStartupSnapshot(homeConfig: HomeConfig?): BookstoreStartupSnapshot {
        val categories = categoryKeys
        // Tab lists come from searchBooks(name): "recommend" takes up to 160 indexed books; other
        // keys try a cached page stored with that key as query, then up to 60 indexed books tagged
        // with it.
        val recommended = categories.associateWith { name -> searchBooks(name) }
            .filterValues { it.isNotEmpty() }
        // Section lists come from cached pages only, keyed by section id; empty ones are left out.
        val sections = homeConfig?.tabs.orEmpty()
            .flatMap { tab -> tab.sections }
            .map { section ->
                section.id to (sectionTitle(section).takeIf { it.isNotBlank() }?.let { url ->
                    cachedPathBooks(url)?.items?.takeIf { it.isNotEmpty() }
                } ?: emptyList())
            }
            .filter { (_, books) -> books.isNotEmpty() }
            .toMap()
        // The revision counter is shared by every snapshot built, so each new one is larger.
        return BookstoreStartupSnapshot(
            homeConfig,
            recommended,
            sections,
            ++snapshotRevision,
        )
    }

    fun distinctSortedSummaries(
        summaries: List<BookSummary>,
    ): List<BookSummary> {
        // Lists with fewer than two items come back as given, unsorted.
        if (summaries.size < 2) return summaries
        val seenKeys = HashSet<String>()
        // The first book of each group key is kept; ties on display order are broken by title and
        // then by key, so the order is stable for equal inputs.
        return summaries
            .filter { summary -> seenKeys.add(getBookGroupKey(summary)) }
            .sortedWith(
                compareByDescending<BookSummary> { summary -> resolveDisplayOrder(summary) }
                    .thenBy { summary -> summary.title }
                    .thenBy { summary -> getBookGroupKey(summary) }
            )
    }

    @Serializable
    data class HomeSnapshot(
        val recommend: BooksResponse = BooksResponse(),
        val sections: Map<String, List<BookSummary>> = emptyMap(),
        val listenConfig: ListenConfig? = null,
        val timestamp: Long = 0,
    )

    /**
     * ok=true may carry a null title when the refresh reply had none.
     */
    data class RefreshHint(
        val ok: Boolean,
        val title: String?,
        val lastError: String?,
    )

    // BookDetail is a Java class: its copy takes every field in order.
    private fun BookDetail.copyDetail(episodes: List<Episode>, localDetailApiBase: String?): BookDetail =
        copy(id, title, author, narrator, description, categoryName, categorySlug, coverKey, coverUrl, sourceUrl, sourceId, episodes, type, localDetailApiBase)

    // An empty config on the configured base, used until a real one is loaded.
    private fun defaultHomeConfig(): HomeConfig = HomeConfig(0, "", getNovelBaseUrl(), emptyList<HomeConfigTab>())

    companion object {
        private fun secondGroupAsInt(match: MatchResult): Int? {
            return match.groupValues.getOrNull(1)?.toIntOrNull()
        }

        private fun hasAnyTag(tags: Set<String>, record: LocalBookRecord): Boolean {
            // An empty tag set matches every record.
            return tags.isEmpty() || record.buckets.any { it in tags }
        }

        /**
         * Stored indexes with any other version are rebuilt by loadLocalBookIndex; mergeBooks
         * writes this same version.
         */
        private const val LOCAL_BOOK_INDEX_SCHEMA_VERSION = 4
        private const val LISTEN_CONFIG_CACHE_KEY = "listen_config_cache_v2"
        private const val LISTEN_CONFIG_URL =
            "https://gitee.com/example-owner/example-repo/raw/master/listen_config.json"
        private const val NOVEL_BOOK_INDEX_KEY = "novel_book_index_v3"
        private const val NOVEL_BOOK_POOL_CACHE_KEY = "novel_book_pool_cache_v2"
        private const val DEFAULT_NOVEL_BASE_URL = "https://books.example"
        /**
         * Same stored name as NOVEL_BOOK_INDEX_KEY; warmUpCovers writes the index under it.
         */
        private const val indexStorageKey = "novel_book_index_v3"
        /**
         * 6 hours, 21,600,000 ms: the wait after a failed cover probe before that book is probed
         * again.
         */
        private const val cacheTtlMs = 6 * 60 * 60 * 1000L
        private const val ARG_RECOMMEND = "recommend"

        private const val BOOKSTORE_SNAPSHOT_KEY = "bookstore_startup_snapshot_v1"

        // The fixed bookstore tabs: "recommend" is a tab, the others are categories.
        private val categoryKeys = listOf("recommend", "new", "male", "female", "fiction", "danmei", "finished")

        /**
         * ignoreUnknownKeys lets responses carry extra fields; encodeDefaults writes fields at
         * their default values too, so stored copies hold every field.
         */
        private val appJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

        private fun createNeteasePlatformClient() = HttpClient {
            install(HttpTimeout) {
                requestTimeoutMillis = 30_000
                connectTimeoutMillis = 15_000
                socketTimeoutMillis = 30_000
            }
            // The client decodes bodies with appJson, so body<T>() follows the same unknown-key
            // rule as the stored copies.
            install(ContentNegotiation) {
                json(appJson)
            }
        }
    }
}
