/*
 * Compose screens for finding books: the bookstore home built from the server's home config, a
 * paged category list and a search page, each drawing its entries with BookRow. BookstoreScreen
 * loads the config and banners once, then shows the chosen tab's search box, banners, category
 * entries and sections, and each section fetches its own books. Category entries and section "更多"
 * links hand a title and an API path or bare key to onOpenCategory, and CategoryListScreen pages
 * through a slug of that shape with categoryPageApi. Lists live in remembered Compose state that
 * resets when their section id or slug changes, and they skip books whose id is already listed.
 */
package unnamed

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Headphones
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.EmptyState
import com.priratra.chengziqipao.HomeBannerEntry
import com.priratra.chengziqipao.HomeConfig
import com.priratra.chengziqipao.HomeConfigSection
import com.priratra.chengziqipao.LoadingState
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorModule
import com.priratra.chengziqipao.utils.UserBehaviorTracker.TriggerPoint
import com.priratra.chengziqipao.utils.UserBehaviorTracker

/**
 * Page size for category requests built from a bare key and for search; a slug that carries its
 * own pageSize keeps it.
 */
private const val LIST_PAGE_SIZE = 20

// One book: cover, title, author and description. A tap opens it; the play mark, when given, plays it.
@Composable
fun BookRow(book: BookSummary, onOpen: (BookSummary) -> Unit, onPlay: ((BookSummary) -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().clickable { onOpen(book) }.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        BookCover(book, Modifier.size(width = 64.dp, height = 86.dp))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(book.title, color = Color(0xFF222222), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(book.author.orEmpty(), color = Color(0xFF888888), fontSize = 13.sp, maxLines = 1)
            Text(book.description.orEmpty(), color = Color(0xFF666666), fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        // Without onPlay, as in the category and search lists, the row has no play button.
        if (onPlay != null) {
            IconButton(onClick = { onPlay(book) }) { Icon(Icons.Rounded.PlayArrow, "播放", tint = Color(0xFFE9B91F)) }
        }
    }
}

/**
 * The list API of a category list for one page. The slug is the config's list API (moreApi, such as
 * "/api/books?category=male&page=1&pageSize=20") or a bare category key.
 */
private fun categoryPageApi(slug: String, page: Int): String {
    // A slug containing a slash is used as an API path unchanged. A bare key becomes the books API
    // for that category, URL-encoded, at page 1: slug "male" with page 3 gives
    // "/api/books?category=male&page=1&pageSize=20", which the rewrite below turns into
    // "...&page=3&pageSize=20".
    val api = if (slug.contains('/')) slug else "/api/books?category=${Uri.encode(slug)}&page=1&pageSize=$LIST_PAGE_SIZE"
    // Matches page=N only right after ? or &, so pageSize=20 is never taken for the page
    // parameter.
    val pageParam = Regex("([?&])page=\\d+")
    // Every page=N gets the requested number and keeps its separator; with none, the page is
    // appended after ? or &, so "/api/list" at page 2 gives "/api/list?page=2".
    return if (pageParam.containsMatchIn(api)) pageParam.replace(api) { "${it.groupValues[1]}page=$page" }
    else api + (if (api.contains('?')) "&" else "?") + "page=$page"
}

/**
 * The bookstore tab: the home config's tabs, each with its banners, category entries and sections.
 * A book opens its detail, a category entry its list, the play mark starts listening, the search box the search.
 */
@Composable
fun BookstoreScreen(
    audioApi: AudioApi,
    onOpenBook: (BookSummary) -> Unit,
    onOpenCategory: (String, String) -> Unit,
    onPlay: (BookSummary) -> Unit,
    onShowPlayer: () -> Unit,
    analytics: UserBehaviorTracker,
    onOpenSearch: () -> Unit,
) {
    // A load sets either config or failed; until one of them is set, the loading view shows.
    var config by remember { mutableStateOf<HomeConfig?>(null) }
    var failed by remember { mutableStateOf(false) }
    var banners by remember { mutableStateOf(emptyList<HomeBannerEntry>()) }
    var tabIndex by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    // Runs once when the screen enters composition; banners load only after the config request has
    // finished.
    LaunchedEffect(Unit) {
        runCatching { audioApi.loadHomeConfig(false) }.onSuccess { config = it }.onFailure { failed = true }
        banners = audioApi.loadBanners(false)
    }
    val tabs = config?.tabs.orEmpty()
    // Failure is checked first because a failed load leaves config null.
    when {
        failed -> EmptyState("书城加载失败，请稍后再试")
        config == null -> LoadingState("正在加载书城…")
        tabs.isEmpty() -> EmptyState("暂无内容")
        else -> Column(Modifier.fillMaxSize().background(Color.White)) {
            // Clamped into the tab range, so an index past the end shows the last tab instead of
            // throwing.
            val tab = tabs[tabIndex.coerceIn(tabs.indices)]
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                tabs.forEachIndexed { index, item ->
                    Text(
                        item.title, Modifier.clickable { tabIndex = index }.padding(12.dp),
                        color = if (index == tabIndex) Color(0xFF222222) else Color(0xFF888888),
                        fontSize = if (index == tabIndex) 20.sp else 16.sp, fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onShowPlayer) { Icon(Icons.Rounded.Headphones, "听书", tint = Color(0xFF222222)) }
            }
            LazyColumn(Modifier.fillMaxSize()) {
                val placeholder = tab.searchPlaceholder
                // The search box appears only when the tab has a non-blank placeholder. It is
                // tappable text, not an input, and the tap is logged with the placeholder before
                // search opens.
                if (!placeholder.isNullOrBlank()) {
                    item {
                        Text(placeholder, Modifier.fillMaxWidth().padding(horizontal = 16.dp).clip(RoundedCornerShape(18.dp)).background(Color(0xFFF3F3F3)).clickable {
                            analytics.trackUserClick(TriggerPoint.NOVEL_SEARCH_BOX, BehaviorModule.STORE, placeholder, placeholder)
                            onOpenSearch()
                        }.padding(horizontal = 16.dp, vertical = 10.dp), color = Color(0xFF888888), fontSize = 14.sp)
                    }
                }
                if (tabIndex == 0 && banners.isNotEmpty()) {
                    item {
                        Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // A banner names its book by id; the detail loaded by id (its type) opens the book.
                            for (banner in banners) {
                                // The banner's id, title and image fill a BookSummary only to draw
                                // the cover. A tap fetches the detail by id in the screen's scope
                                // and opens its summary; if the fetch fails, nothing opens.
                                BookCover(BookSummary(id = banner.id, title = banner.title.orEmpty(), coverUrl = banner.img),
                                    Modifier.size(width = 280.dp, height = 120.dp).clickable {
                                        scope.launch { runCatching { audioApi.fetchBookDetail(banner.id) }.getOrNull()?.let { onOpenBook(it.toSummary()) } }
                                    })
                            }
                        }
                    }
                }
                // Entries from the icon nav and then the category nav, skipping a missing or
                // disabled nav; with no entries left, the row is left out.
                val navItems = listOfNotNull(tab.iconNav, tab.categoryNav).filter { it.enabled }.flatMap { it.items }
                if (navItems.isNotEmpty()) {
                    item {
                        Row(Modifier.horizontalScroll(rememberScrollState()).padding(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            for (nav in navItems) {
                                Text(nav.title, Modifier.clip(RoundedCornerShape(16.dp)).background(Color(0xFFFFF6D8)).clickable {
                                    analytics.trackUserClick(TriggerPoint.NOVEL_RANKING, BehaviorModule.STORE, nav.title, nav.title)
                                    // Opens with moreTitle and moreApi when set; otherwise the
                                    // entry's title serves as both the heading and a bare category
                                    // key.
                                    onOpenCategory(nav.moreTitle ?: nav.title, nav.moreApi ?: nav.title)
                                }.padding(horizontal = 14.dp, vertical = 6.dp), color = Color(0xFF6B4E00), fontSize = 14.sp)
                            }
                        }
                    }
                }
                // Keys join the tab key and the section id, so a section's books and page are not
                // carried into another tab's section with the same id; section ids must still
                // differ within one tab.
                items(tab.sections, key = { "${tab.key}_${it.id}" }) { section ->
                    BookstoreSection(audioApi, section, { book ->
                        analytics.trackUserClick(TriggerPoint.NOVEL_STORE, BehaviorModule.STORE, section.title, book.title)
                        // Book taps are logged with the section title before opening; play taps
                        // pass through unlogged.
                        onOpenBook(book)
                    }, onPlay, onOpenCategory)
                }
            }
        }
    }
}

// One section: its books from the section's API. A section with sub-tabs shows the chosen tab's books;
// one with an API template loads its next page on "加载更多" up to maxPage.
@Composable
private fun BookstoreSection(
    audioApi: AudioApi,
    section: HomeConfigSection,
    onOpenBook: (BookSummary) -> Unit,
    onPlay: (BookSummary) -> Unit,
    onOpenCategory: (String, String) -> Unit,
) {
    // State is keyed by section id, so a different section in this slot starts with an empty list,
    // the first sub-tab and its start page.
    val books = remember(section.id) { mutableStateListOf<BookSummary>() }
    var subTab by remember(section.id) { mutableIntStateOf(0) }
    // A startPage of 0 or less starts at page 1.
    var page by remember(section.id) { mutableIntStateOf(section.startPage.coerceAtLeast(1)) }
    val template = section.apiTemplate.ifBlank { null }
    // The URL is chosen in this order: the chosen sub-tab's API, the template with {page} filled
    // in, then the section's own API. For example, "/api/rank?page={page}" at page 2 gives
    // "/api/rank?page=2".
    val api = section.tabs.getOrNull(subTab)?.api ?: template?.replace("{page}", page.toString()) ?: section.api
    // Keyed on the URL, so choosing a sub-tab or tapping load more starts a new fetch; a blank or
    // missing URL loads nothing and keeps the list. A failed request counts as an empty page.
    LaunchedEffect(api) {
        if (api.isNullOrBlank()) return@LaunchedEffect
        val loaded = runCatching { audioApi.fetchBooks(api).items }.getOrDefault(emptyList())
        // Later pages of a template add to the list; anything else replaces it.
        if (template == null || page == section.startPage.coerceAtLeast(1)) books.clear()
        // Books already listed by id are skipped, so overlapping pages don't repeat entries.
        books.addAll(loaded.filter { book -> books.none { it.id == book.id } })
    }
    Column(Modifier.fillMaxWidth().padding(top = 12.dp)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(section.title, Modifier.weight(1f), color = Color(0xFF222222), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // "更多" opens the section's full list, as a category entry does.
            val moreApi = section.moreApi
            if (!moreApi.isNullOrBlank()) Text(section.moreTitle ?: "更多", Modifier.clickable { onOpenCategory(section.title, moreApi) }, color = Color(0xFF888888), fontSize = 14.sp)
        }
        // Tapping a sub-tab changes the request URL and so reloads the list.
        if (section.tabs.isNotEmpty()) {
            Row(Modifier.padding(horizontal = 8.dp)) {
                section.tabs.forEachIndexed { index, tab ->
                    Text(tab.title, Modifier.clickable { subTab = index }.padding(8.dp), color = if (index == subTab) Color(0xFFE9B91F) else Color(0xFF888888), fontSize = 14.sp)
                }
            }
        }
        // A plain loop inside one lazy item, so every loaded book of the section is composed at
        // once.
        for (book in books) BookRow(book, onOpenBook, onPlay)
        // With startPage 1 and maxPage 3, the button shows on pages 1 and 2 and is gone on page 3.
        if (template != null && page < section.maxPage) {
            TextButton(onClick = { page++ }, Modifier.fillMaxWidth()) { Text("加载更多", color = Color(0xFF888888)) }
        }
    }
}

/** The books of one category or list, paged: the next page loads when the list is scrolled to its end. */
@Composable
fun CategoryListScreen(audioApi: AudioApi, title: String, slug: String, onBack: () -> Unit, onOpenBook: (BookSummary) -> Unit) {
    // Keyed by slug, so another category starts again at page 1 with an empty list.
    val books = remember(slug) { mutableStateListOf<BookSummary>() }
    var page by remember(slug) { mutableIntStateOf(1) }
    var hasMore by remember(slug) { mutableStateOf(true) }
    // Starts true, so the first frame shows the loading view rather than the empty message.
    var loading by remember(slug) { mutableStateOf(true) }
    LaunchedEffect(slug, page) {
        loading = true
        val response = runCatching { audioApi.fetchBooks(categoryPageApi(slug, page)) }.getOrNull()
        // Ids already shown are skipped; the list below keys its rows by id, and lazy-list keys
        // must be distinct.
        books.addAll(response?.items.orEmpty().filter { book -> books.none { it.id == book.id } })
        // A failed page ends the list rather than retrying forever.
        hasMore = response?.hasMore == true
        loading = false
    }
    Column(Modifier.fillMaxSize().background(Color.White)) {
        ScreenTopBar(title, onBack)
        when {
            // An empty list counts as loading only while a request runs; if it ends empty,
            // including after a failed first page, the empty message shows.
            books.isEmpty() && loading -> LoadingState("正在加载…")
            books.isEmpty() -> EmptyState("这个分类还没有书")
            else -> LazyColumn(Modifier.fillMaxSize()) {
                items(books, key = { it.id }) { BookRow(it, onOpenBook) }
                if (hasMore) {
                    // The footer's effect restarts whenever loading flips or the list grows. While
                    // the footer stays on screen, a short list keeps fetching until it fills the
                    // view or hasMore turns false; while a request runs, loading is true and the
                    // restart does nothing.
                    item {
                        // Reaching this footer asks for the next page.
                        LaunchedEffect(books.size, loading) { if (!loading) page++ }
                        Text("加载中…", Modifier.fillMaxWidth().padding(16.dp), color = Color(0xFF888888))
                    }
                }
            }
        }
    }
}

/** Search by title or author. An empty query searches nothing and says so. */
@Composable
fun searchScreen(audioApi: AudioApi, onBack: () -> Unit, onOpenBook: (BookSummary) -> Unit) {
    var query by remember { mutableStateOf("") }
    // The query last sent; null before the first search.
    var searched by remember { mutableStateOf<String?>(null) }
    var results by remember { mutableStateOf(emptyList<BookSummary>()) }
    var loading by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }
    // Keyed on the submitted text, so searching the same text again leaves the key unchanged and
    // sends no new request.
    LaunchedEffect(searched) {
        val q = searched?.trim().orEmpty()
        // The text is trimmed before sending; blank text clears the results and sends nothing.
        if (q.isEmpty()) { results = emptyList(); return@LaunchedEffect }
        loading = true
        // Only the first page of LIST_PAGE_SIZE results is fetched.
        val result = runCatching { audioApi.searchBooks(q, 1, LIST_PAGE_SIZE).items }
        failed = result.isFailure
        results = result.getOrDefault(emptyList())
        loading = false
    }
    Column(Modifier.fillMaxSize().background(Color.White)) {
        ScreenTopBar("搜索", onBack)
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                query, { query = it }, Modifier.weight(1f), singleLine = true,
                placeholder = { Text("搜索书名或作者") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { searched = query }),
            )
            TextButton(onClick = { searched = query }) { Text("搜索", color = Color(0xFFE9B91F)) }
        }
        Spacer(Modifier.height(8.dp))
        // Loading is checked before failed, so a failure left from an earlier search doesn't show
        // while a new search runs.
        when {
            searched == null -> EmptyState("输入书名或作者开始搜索")
            searched.orEmpty().isBlank() -> EmptyState("请输入搜索内容")
            loading -> LoadingState("正在搜索…")
            failed -> EmptyState("搜索失败，请稍后再试")
            results.isEmpty() -> EmptyState("没有找到相关书籍")
            else -> LazyColumn(Modifier.fillMaxSize()) { items(results, key = { it.id }) { BookRow(it, onOpenBook) } }
        }
    }
}
