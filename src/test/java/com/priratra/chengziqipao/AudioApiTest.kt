/*
 * Checks AudioApi against the server the test setup points it at, after unnamed.init hands it the
 * Robolectric application context. It covers paging, search, book detail, episode resolution, home
 * config and banners, the startup snapshot, section loading, display order, the local book index
 * and the recent reading list. Several tests make a second AudioApi or loader after the first has
 * stored something through LaunchPreferences or BookshelfStore, to show the stored data is read
 * back. The book ids asserted are those the catalog data serves.
 */
package com.priratra.chengziqipao

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.BookshelfStore
import unnamed.EpisodeResolveException
import unnamed.LaunchPreferences

// The books API through AudioApi() as AppScaffold makes it, against the stand-in server
// (stubs/server BooksApi, data stubs/data/books.example/books/catalog.json).
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class AudioApiTest {
    /**
     * Recreated in setUp so no in-memory state of one test reaches the next.
     */
    private lateinit var api: AudioApi

    @Before
    fun setUp() {
        unnamed.init(ApplicationProvider.getApplicationContext<Application>())
        api = AudioApi()
    }

    /**
     * Compares by id sets, so the assertions ignore order and duplicates.
     */
    private fun ids(books: List<BookSummary>) = books.map { it.id }.toSet()

    @Test
    fun listsBooksByPageCategoryAndKeyword() = runBlocking {
        // Two recommend pages of 3: both are full, more remain, and no id is on both, so page 2
        // skips page 1's books.
        val first = api.fetchBooks(page = 1, pageSize = 3, tab = "recommend")
        val second = api.fetchBooks(page = 2, pageSize = 3, tab = "recommend")
        assertEquals(3, first.items.size)
        assertEquals(3, second.items.size)
        assertTrue(first.hasMore)
        assertTrue(ids(first.items).intersect(ids(second.items)).isEmpty())
        assertEquals(setOf(4, 5, 16), ids(api.fetchBooks(page = 1, pageSize = 20, category = "female").items))
        assertEquals(setOf(8, 9), ids(api.fetchBooks(page = 1, pageSize = 20, query = "墨香铜臭").items))
        // An unknown category answers an empty list rather than failing.
        assertEquals(emptyList<BookSummary>(), api.fetchBooks(page = 1, pageSize = 20, category = "no-such").items)
    }

    @Test
    fun searchAnswersFromTheLocalIndexThenFromTheServer() = runBlocking {
        // Before any fetch the local index is empty, so a local search finds nothing.
        assertEquals(emptyList<BookSummary>(), api.searchBooks("fiction"))
        api.fetchBooks(page = 1, pageSize = 20, category = "fiction")
        // The fetch above filled the local index with the fiction books, which the search now
        // finds as 1, 6 and 7.
        assertEquals(setOf(1, 6, 7), ids(api.searchBooks("fiction")))
        // The three-argument overload answers a page whose items are read, while the one-argument
        // form answers a list.
        assertEquals(setOf(8, 9), ids(api.searchBooks("墨香", 1, 20).items))
        // a remote page fetched for the words wins over the local index
        api.fetchBooks(page = 1, pageSize = 30, query = "盗墓")
        assertEquals(setOf(6), ids(api.searchBooks("盗墓")))
    }

    @Test
    fun bookDetailBySummaryAndByIdListsEpisodesInOrder() = runBlocking {
        // Book 13 is taken from the new category so the summary carries the sourceId the detail
        // fetch checks.
        val summary = api.fetchBooks(page = 1, pageSize = 20, category = "new").items.first { it.id == 13 }
        val text = api.fetchBookDetail(summary)
        assertEquals("平凡的世界", text.title)
        assertEquals(listOf(1301, 1302, 1303), text.episodes.map { it.id })
        assertEquals(listOf(601, 602, 603), api.fetchBookDetail(6)!!.episodes.map { it.id })
        try {
            // With the sourceId changed to b999, fetchBookDetail must throw IllegalStateException;
            // any other outcome fails the test.
            api.fetchBookDetail(summary.copy(sourceId = "b999"))
            fail("another book's detail was accepted")
        } catch (expected: IllegalStateException) {
        }
        // refreshBook2 answers a result whose ok flag is checked.
        assertTrue(api.refreshBook2(summary).ok)
    }

    @Test
    fun resolvesEpisodeMediaAndReports403WithTheDiagnosticId() = runBlocking {
        val media = api.resolveEpisode(101, refresh = false)
        assertEquals("https://assets.example/audio/101.wav", media.mediaUrl)
        // The resolved media carries a Referer header of the books base URL.
        assertEquals("https://books.example/", media.headers["Referer"])
        // Fetching through the API's own client and reading four bytes checks that a WAV file is
        // served.
        assertEquals("RIFF", String(api.httpClient.get(media.mediaUrl).readRawBytes().copyOf(4)))
        try {
            // Episode 103 is answered with HTTP 403; the exception exposes both the status and the
            // server's diagnostic id.
            api.resolveEpisode(103, refresh = true)
            fail("a vip episode resolved")
        } catch (e: EpisodeResolveException) {
            assertEquals(403, e.statusCode)
            assertEquals("diag-103-vip", e.diagnosticId)
        }
    }

    @Test
    fun homeConfigAndBannersLoadAreCachedAndARefreshReplacesThem() = runBlocking {
        // Seeds the cache key with an old config so loadHomeConfig(false) answers from it.
        LaunchPreferences().writePreference("home_config_cache_v2", """{"version":1,"configName":"旧配置","tabs":[]}""")
        assertEquals("旧配置", api.loadHomeConfig(false).configName)
        // true forces a fetch that replaces the cached config; a new AudioApi then reads the
        // fetched name through getHomeConfig.
        val fresh = api.loadHomeConfig(true)
        assertEquals(3, fresh.version)
        assertEquals(listOf("novel", "audio"), fresh.tabs.map { it.key })
        assertEquals("书城首页", AudioApi().getHomeConfig()!!.configName)
        val banners = api.loadBanners(false)
        assertEquals(listOf(1, 2), banners.map { it.id })
        // Identity, not equality: the second non-refresh call returns the same list object.
        assertTrue(banners === api.loadBanners(false))
        assertEquals("听书", api.fetchListenConfig(false).pageTitle)
    }

    @Test
    fun warmUpBuildsAndPublishesTheBookstoreSnapshot() = runBlocking {
        api.warmUp()
        val snapshot = api.startupSnapshot.value
        // warmUp publishes a snapshot with a positive revision.
        assertTrue(snapshot.revision > 0)
        // with nothing cached, the home config is fetched; the recommend books are kept
        assertEquals("书城首页", snapshot.config!!.configName)
        // SafeApiCall(api)() answers a Result whose value is the kept recommend list.
        assertEquals(setOf(1, 2, 3, 6, 9, 11, 13, 16), ids(unnamed.SafeApiCall(api)().getOrThrow()!!))
        assertEquals(setOf("recommend", "new", "male", "female", "fiction", "danmei", "finished"), snapshot.tabBooks.keys)
        assertEquals(setOf(8, 9), ids(snapshot.tabBooks.getValue("danmei")))
        // what the bookstore screen waits for
        assertTrue(snapshot === unnamed.StartupSnapshotLoader(api)())
        // the next launch starts from the stored snapshot
        val next = AudioApi()
        // A fresh instance's warmUp reads the stored snapshot, so its tab keys match the first.
        next.warmUp()
        assertEquals(snapshot.tabBooks.keys, next.startupSnapshot.value.tabBooks.keys)
    }

    @Test
    fun homeSectionsLoadByTheirApiPathsThenFromTheCache() = runBlocking {
        val tabs = api.loadHomeConfig(true).tabs
        // failing points at a path the server lacks and blank has no api; both must load as empty
        // lists, not throw.
        val failing = HomeConfigSection("gone", "", "", "/api/missing", "", "", false, "", 1, 1, emptyList())
        val blank = HomeConfigSection("blank", "", "", "", "", "", false, "", 1, 1, emptyList())
        // Invoked with this runBlocking scope; the map is keyed by section id.
        val loaded = unnamed.LoadAllSectionsBooks(tabs.flatMap { it.sections } + failing + blank, api)(this)
        assertEquals(setOf(1, 2, 3, 6, 9, 11), ids(loaded.getValue("hot")))
        // a paged section starts at its first page, a tabbed one uses its first tab
        assertEquals(setOf(3, 5, 7), ids(loaded.getValue("fresh")))
        assertEquals(setOf(1, 6, 7), ids(loaded.getValue("picks")))
        assertEquals(emptyList<BookSummary>(), loaded.getValue("gone") + loaded.getValue("blank"))
        // the cache-only loader answers the sections fetched, without the empty ones
        assertEquals(loaded.filterValues { it.isNotEmpty() }, unnamed.TabSectionsLoader(mutableStateOf(tabs), api)())
        // Only the id sets of the values are compared, not the keys.
        assertEquals(loaded.filterValues { it.isNotEmpty() }.values.map(::ids).toSet(), unnamed.GroupedBooksLoader(api)().values.map(::ids).toSet())
    }

    @Test
    fun displayOrderHoldsForALaunchAndChangesWithTheNext() {
        val book = BookSummary(id = 1, title = "甲")
        // Each reset begins a new launch: within one seed two AudioApi instances agree, after
        // another reset the order differs.
        unnamed.resetLaunchSeed()
        val order = AudioApi().resolveDisplayOrder(book)
        assertEquals(order, AudioApi().resolveDisplayOrder(book))
        unnamed.resetLaunchSeed()
        assertNotEquals(order, AudioApi().resolveDisplayOrder(book))
    }

    @Test
    fun localBookIndexKeepsTheBooksSeenAndTheirCovers() = runBlocking {
        api.fetchBooks(page = 1, pageSize = 20, category = "male")
        api.warmUpCovers()
        val records = AudioApi().loadLocalBookIndex().records.associateBy { it.book.id }
        // Only the male category was fetched, so the index holds books 2, 3 and 14 with their
        // cover URLs.
        assertEquals(setOf(2, 3, 14), records.keys)
        assertEquals("https://images.example/covers/2.jpg", records.getValue(2).book.coverUrl)
        // the covers were fetched into the image cache (sizes need native decoding, not run here)
        assertTrue(java.io.File(System.getProperty("standin.log")).readText().contains("GET https://images.example/covers/14.jpg"))
    }

    @Test
    fun recentReadingBooksComeNewestFirst() {
        val store = BookshelfStore()
        // Empties the shelf before saving four recent books.
        store.saveShelf(emptyList())
        store.saveRecentBooks(listOf(
            BookSummary(id = 1, title = "甲", type = "reading", lastListenedAtMillis = 100),
            BookSummary(id = 2, title = "乙", type = "reading", lastListenedAtMillis = 300),
            BookSummary(id = 3, title = "丙", type = "audio", lastListenedAtMillis = 400),
            BookSummary(id = 4, title = "丁", type = "reading", lastListenedAtMillis = 200),
        ))
        // Only reading books are kept, newest lastListenedAtMillis first: 300, 200, 100 gives 2,
        // 4, 1; audio book 3 is dropped despite its time of 400.
        assertEquals(listOf(2, 4, 1), api.recentReadingBooks().map { it.id })
    }
}
