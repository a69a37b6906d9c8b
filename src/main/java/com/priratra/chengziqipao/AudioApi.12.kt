package com.priratra.chengziqipao

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class AudioApi {
    private val httpClient = HttpClient { expectSuccess = true }
    private val cacheStore = PreferenceStore()

    private var ready = false
    private var homeConfig: HomeConfig? = null
    private var listenConfig: ListenConfig? = null
    private var systemInfo: SystemInfoResponse? = null
    private var books = mutableListOf<BookSummary>()
    private var localIndex: LocalBookIndex? = null

    private val bookCache = mutableMapOf<String, LocalBookRecord?>()
    private val detailCache = mutableMapOf<String, BookItem?>()
    private val chapterCache = mutableMapOf<String, List<ChapterDto>?>()
    private val booksCache = mutableMapOf<String, BooksResponse>()
    private val pageCache = mutableMapOf<String, CachedBookstorePage?>()

    private val indexMutex = Mutex()
    private val clientLazy = Mutex()
    private val bookLock = Mutex()

    private val scheduler = MutableStateFlow<BookstoreStartupSnapshot?>(null)

    private companion object {
        private const val ARG_RECOMMEND = "recommend"

        private const val BOOKSTORE_SNAPSHOT_KEY = "bookstore_startup_snapshot_v1"
    }

    suspend fun warmUp() {
        clientLazy.withLock {
            // This is checked inside the lock, so concurrent callers wait for the first warm-up
            // and then return without repeating it.
            if (ready) return
            val cached = cacheStore.readPreference(BOOKSTORE_SNAPSHOT_KEY)?.let {
                // An unreadable or tab-less stored snapshot becomes null, so a fresh snapshot is
                // built instead.
                runCatching { json.decodeFromString<BookstoreStartupSnapshot>(it) }.getOrNull()
            }?.takeIf { it.hasTabBooks() }
            if (cached != null) {
                publishSnapshot(cached.withNewRevision(), "compact-cache-ready")
            } else {
                val snapshot = buildStartupSnapshot()
                if (snapshot.hasTabBooks()) {
                    publishSnapshot(snapshot, "page-cache-ready")
                }
            }
            loadLocalBookIndex()
            publishConfig(stage = "local-ready", persist = true)

            val config = coroutineScope {
                val homeDeferred = async { getHomeConfig() }
                val bookstoreDeferred = async { fetchBooks(ARG_RECOMMEND, false) }
                // The recommend tab is awaited before the home config, so "recommend-ready" is
                // published only once that tab's books are fetched, while the home config loads
                // alongside it. A null home config falls back to the default.
                bookstoreDeferred.await()
                val home = homeDeferred.await() ?: defaultHomeConfig()
                publishConfig(home, "recommend-ready")
                home
            }

            // Load the remaining categories two at a time, publishing after each batch
            categoryKeys.filter { it != ARG_RECOMMEND }.chunked(2).forEachIndexed { index, batch ->
                coroutineScope {
                    batch.map { key -> async { fetchBooks(key, false) } }.awaitAll()
                }
                publishConfig(config, "categories-${index + 1}")
                delay(60L)
            }

            // This is set only after every batch succeeds. If any fetch throws, the lock is
            // released with this still false, and the next call reruns the whole sequence.
            ready = true
            publishConfig(config, "critical-ready", true)
        }
    }

    suspend fun fetchBooks(mode: String, forceRefresh: Boolean): BooksResponse {
        val cacheKey = getNovelApiCacheKey(mode)
        if (!forceRefresh) {
            // Lookup order is memory, then persisted storage, then network. A persisted hit is
            // promoted into memory.
            booksCache[cacheKey]?.let { restoreBooksResponse(it) }?.let { return it }
            readCachedBooks(persistedBooksKey(cacheKey))?.let {
                booksCache[cacheKey] = it
                return restoreBooksResponse(it)
            }
        }

        // With expectSuccess set, a non-2xx status throws here, and nothing is cached for this
        // key.
        val response = httpClient.get(cacheKey).body<BooksResponse>()
        val normalized = withDetailApiBase(response, cacheKey)
        booksCache[cacheKey] = normalized
        cacheBooksResponse(persistedBooksKey(cacheKey), normalized, true, extractTags(cacheKey))
        return normalized
    }

    fun publishSnapshot(
        snapshot: BookstoreStartupSnapshot,
        stage: String,
        persist: Boolean = false,
    ) {
        scheduler.value = snapshot
        if (persist && snapshot.hasTabBooks()) {
            val compact = snapshot.copySnapshot()
            // Write failures are swallowed, and the in-memory flow is already updated.
            runCatching {
                cacheStore.writePreference(
                    BOOKSTORE_SNAPSHOT_KEY,
                    json.encodeToString<BookstoreStartupSnapshot>(compact),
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
        publishSnapshot(snapshotFromConfig(config), stage, persist)
    }

    fun composeKey(major: Int, minor: Int, primary: String?, secondary: String?, query: String?): String {
        return listOf(
            major.toString(),
            minor.toString(),
            primary ?: "",
            secondary ?: "",
            (query ?: "").trim().toString(),
        ).joinToString("|")
    }

    fun sectionTitle(section: HomeConfigSection): String {
        return if (section.refreshable && section.apiTemplate.isNotBlank()) {
            // A page below 1 is raised to 1. For example, startPage 0 with "list?p={page}" gives
            // "list?p=1".
            section.apiTemplate.replace("{page}", section.startPage.coerceAtLeast(1).toString())
        } else if (section.api.isNotBlank()) {
            section.api
        } else {
            // This returns an empty string when no API is set anywhere.
            section.tabs.firstOrNull()?.api.orEmpty()
        }
    }
}
