package com.priratra.chengziqipao

import io.ktor.client.HttpClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.encodeToString
import unnamed.LaunchPreferences
import unnamed.ReadingHistoryStore
import unnamed.appJson
import unnamed.matchesSummary
import unnamed.nowMillis

class AudioApi(
    private val httpClient: HttpClient
) {
    private val cacheStore = LaunchPreferences()
    private val audioPageCache = LinkedHashMap<String, BooksResponse>()
    private val detailsById = LinkedHashMap<Int, BookDetail>()
    private val detailCache = LinkedHashMap<String, BookDetail>()
    private val pageCache = LinkedHashMap<String, BooksResponse>()
    private val lookupCache = LinkedHashMap<String, Any>()
    private val libraryLock = Mutex()
    private val homeLock = Mutex()
    private val cacheLock = Mutex()
    private val startupSnapshotState = MutableStateFlow(BookstoreStartupSnapshot())
    val startupSnapshot: StateFlow<BookstoreStartupSnapshot> = startupSnapshotState.asStateFlow()

    // Seed stored by an earlier launch, otherwise derived from the clock and this instance.
    private val cacheSalt: Int = cacheStore.getString("bookstore_launch_seed_v1")?.hashCode()
        ?: (nowMillis().toInt() xor hashCode())

    private var cachedBooks: List<BookSummary>? = null
    private var homeConfig: HomeConfig? = null
    private var listenConfig: ListenConfig? = null
    private var systemInfo: SystemInfoResponse? = null
    private var localIndex: LocalBookIndex? = null
    private var loaded: Boolean = false
    private var restored: Boolean = false
    private var lastRefreshMillis: Long = 0L

    fun cacheBookDetail(summary: BookSummary, detail: BookDetail) {
        // Details with no chapters or that don't match the summary are never cached, so they can't
        // overwrite a good entry.
        if (detail.chapters.isEmpty() || !matchesSummary(detail, summary)) return

        detailCache[detailCacheKey(summary)] = detail
        val storageKey = detailStorageKey(summary)
        // If encoding or storing fails, the in-memory entry is still kept.
        runCatching {
            cacheStore.putString(storageKey, appJson().encodeToString(detail))
        }
    }

    fun recentReadingBooks(): List<BookSummary> {
        // Any failure while reading history gives an empty list instead of throwing.
        return runCatching {
            val store = ReadingHistoryStore()
            (store.loadShelfBooks() + store.loadRecentBooks())
                .filter {
                    // Shelf books come before recent ones, so when both hold the same book,
                    // distinctBy keeps the shelf entry. At most 12 are returned.
                    it.id > 0 && it.type.equals("reading", ignoreCase = true) &&
                        !it.source.equals("welfare", ignoreCase = true)
                }
                .distinctBy { summaryKey(it) }
                .take(12)
        }.getOrDefault(emptyList())
    }

    fun cachedBookDetail(bookId: Int): BookDetail? {
        return detailsById[bookId]
    }

    // Drops the cached detail, waits briefly, then fetches and caches it again.
    suspend fun refreshBookDetail(summary: BookSummary): BookDetail {
        detailCache.remove(detailCacheKey(summary))
        evictBookDetail(summary)
        delay(500L)
        val detail = fetchBookDetail(summary)
        // If the fetched detail has no chapters, it is returned but not cached.
        cacheBookDetail(summary, detail)
        return detail
    }

    fun cachedAudioBooks(
        page: Int = 1,
        pageSize: Int = 30,
        sortKey: String? = null,
        source: String? = null,
        tag: String? = null
    ): BooksResponse? {
        val key = "audio|" + pageQueryKey(page, pageSize, sortKey, source, tag)
        val cached = audioPageCache[key]
        if (cached != null) return cached

        // On a memory miss, a stored page is loaded into memory. Null when neither has it.
        val stored = loadStoredBooks(storageKey(key)) ?: return null
        audioPageCache[key] = stored
        return stored
    }

    companion object {
        /**
         * Index 1 is the first capture group, since index 0 is the whole match. Null if it is
         * absent or not an integer.
         */
        private fun secondGroupAsInt(match: MatchResult): Int? {
            return match.groupValues.getOrNull(1)?.toIntOrNull()
        }

        private fun hasAnyTag(tags: Set<String>, record: LocalBookRecord): Boolean {
            // An empty tag set matches every record.
            return tags.isEmpty() || record.tags.any { it in tags }
        }
    }
}
