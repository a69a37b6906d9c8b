package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookDetail
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.EmptyState
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.LoadingState
import com.priratra.chengziqipao.utils.UserBehaviorTracker.TriggerPoint
import com.priratra.chengziqipao.utils.UserBehaviorTracker
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorModule

// The episode to resume: the one last read in the reader or last played, else the first.
private fun resumeEpisode(book: BookSummary, episodes: List<Episode>): Episode? =
    episodes.firstOrNull { it.id == (ChapterContent.loadReaderProgress(book.id)?.episodeId ?: book.lastEpisodeId) } ?: episodes.firstOrNull()

/**
 * The common detail layout: cover, title, author, description, the action buttons, then the
 * episodes in order. A tap on an episode calls onEpisode with it and its index.
 */
@Composable
private fun DetailContent(
    book: BookSummary,
    episodes: List<Episode>,
    onBack: () -> Unit,
    onEpisode: (Episode, Int) -> Unit,
    actions: @Composable () -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize().background(Color.White)) {
        item { ScreenTopBar(book.title, onBack) }
        item {
            Row(Modifier.fillMaxWidth().padding(16.dp)) {
                BookCover(book, Modifier.size(width = 96.dp, height = 128.dp))
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(book.title, color = Color(0xFF222222), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(book.author.orEmpty(), color = Color(0xFF888888), fontSize = 14.sp, modifier = Modifier.padding(top = 6.dp))
                    Text("共${episodes.size}集", color = Color(0xFF888888), fontSize = 14.sp, modifier = Modifier.padding(top = 6.dp))
                }
            }
        }
        item { Text(book.description.orEmpty(), Modifier.padding(horizontal = 16.dp), color = Color(0xFF555555), fontSize = 14.sp) }
        item { Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) { actions() } }
        item { HorizontalDivider(color = Color(0xFFEAEAEA)) }
        itemsIndexed(episodes, key = { index, item -> "${index}_${item.id}" }) { index, episode ->
            val current = episode.id == book.lastEpisodeId
            Text(
                episode.title, Modifier.fillMaxWidth().clickable { onEpisode(episode, index) }.padding(horizontal = 16.dp, vertical = 14.dp),
                color = if (current) Color(0xFFE9B91F) else Color(0xFF333333), fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun ActionButton(label: String, primary: Boolean, onClick: () -> Unit) {
    if (primary) {
        Button(onClick = onClick, shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE9B91F), contentColor = Color.White)) { Text(label) }
    } else {
        OutlinedButton(onClick = onClick, shape = RoundedCornerShape(8.dp)) { Text(label, color = Color(0xFF6B4E00)) }
    }
}

// Loads a book's detail once per key; null while loading, failure shows in the given state.
@Composable
private fun rememberDetail(key: Any, failed: (Boolean) -> Unit, load: suspend () -> BookDetail?): BookDetail? {
    var detail by remember(key) { mutableStateOf<BookDetail?>(null) }
    LaunchedEffect(key) {
        runCatching { load() }.onSuccess { detail = it; failed(it == null) }.onFailure { failed(true) }
    }
    return detail
}

/** An audio book loaded by id: a tap on an episode plays it, "播放" plays the one to resume. */
@Composable
fun AudioBookDetail(
    audioApi: AudioApi,
    id: Int,
    isFavorite: Boolean,
    onBack: () -> Unit,
    onToggleFavorite: (BookSummary) -> Unit,
    onLoadEpisode: (BookSummary, Episode) -> Unit,
    onPlayEpisode: (BookSummary, Episode) -> Unit,
) {
    var failed by remember(id) { mutableStateOf(false) }
    val detail = rememberDetail(id, { failed = it }) { audioApi.fetchBookDetail(id) }
    when {
        failed -> Column { ScreenTopBar("", onBack); EmptyState("书籍加载失败") }
        detail == null -> LoadingState("正在加载…")
        else -> {
            val book = detail.toSummary()
            // An audio episode plays on a tap; onLoadEpisode (the route's read-aloud of an episode)
            // is for text books.
            DetailContent(book, detail.episodes, onBack, { episode, _ -> onPlayEpisode(book, episode) }) {
                ActionButton("播放", true) { resumeEpisode(book, detail.episodes)?.let { onPlayEpisode(book, it) } }
                ActionButton(if (isFavorite) "已加入书架" else "加入书架", false) { onToggleFavorite(book) }
            }
        }
    }
}

/**
 * A text book: read ("开始阅读", or a tap on a chapter), listen ("听书"), load a chapter's audio
 * ("听本章"), the shelf and the book's dialog ("更多").
 */
@Composable
fun BookDetailScreen(
    audioApi: AudioApi,
    id: Int,
    book: BookSummary?,
    isFavorite: Boolean,
    onBack: () -> Unit,
    onToggleFavorite: (BookSummary) -> Unit,
    onOpenEpisode: (BookSummary, Episode) -> Unit,
    onPlayEpisode: (BookSummary, Episode) -> Unit,
    onLoadEpisode: (BookSummary, Episode) -> Unit,
    onOpenDialog: (BookSummary) -> Unit,
) {
    var failed by remember(id) { mutableStateOf(false) }
    // With the summary at hand the detail comes from its own source; else by id.
    val detail = rememberDetail(id, { failed = it }) { if (book != null) audioApi.bookDetail(book) else audioApi.fetchBookDetail(id) }
    when {
        failed -> Column { ScreenTopBar(book?.title.orEmpty(), onBack); EmptyState("书籍加载失败") }
        detail == null -> LoadingState("正在加载…")
        else -> {
            // The route's summary keeps the reading progress the detail doesn't carry.
            val summary = book ?: detail.toSummary()
            val resume = resumeEpisode(summary, detail.episodes)
            DetailContent(summary, detail.episodes, onBack, { episode, _ -> onOpenEpisode(summary, episode) }) {
                ActionButton("开始阅读", true) { resume?.let { onOpenEpisode(summary, it) } }
                ActionButton("听书", false) { resume?.let { onPlayEpisode(summary, it) } }
                ActionButton("听本章", false) { resume?.let { onLoadEpisode(summary, it) } }
                IconButton(onClick = { onToggleFavorite(summary) }) { Text(if (isFavorite) "★" else "☆", color = Color(0xFFE9B91F), fontSize = 22.sp) }
                IconButton(onClick = { onOpenDialog(summary) }) { Text("⋯", color = Color(0xFF222222), fontSize = 22.sp) }
            }
        }
    }
}

/**
 * An audio book from a crawled site (its sourceUrl): description and chapters from NovelCrawler.
 * A chapter tap calls onChapterClick when given, else onPlayChapter with the chapter's title;
 * "阅读" shows when onRead is given.
 */
@Composable
fun CrawlerAudioBookDetail(
    book: BookSummary,
    onBack: () -> Unit,
    onPlayChapter: (BookSummary, List<Episode>, Int, String) -> Unit = { _, _, _, _ -> },
    onRead: (() -> Unit)? = null,
    onChapterClick: ((BookSummary, List<Episode>, Int) -> Unit)? = null,
) {
    val url = book.sourceUrl.orEmpty()
    var loaded by remember(url) { mutableStateOf<Pair<String, List<Episode>>?>(null) }
    LaunchedEffect(url) {
        loaded = withContext(Dispatchers.IO) {
            val (description, chapters) = NovelCrawler.fetchNovelDetail(url)
            // A chapter becomes an episode with id 0 (resolved through its page URL), in the site's order.
            description to chapters.mapIndexed { index, chapter -> Episode(id = 0, title = chapter.title, sortOrder = index, sourcePageUrl = chapter.url) }
        }
    }
    val result = loaded
    when {
        result == null -> LoadingState("正在加载章节…")
        result.second.isEmpty() -> Column { ScreenTopBar(book.title, onBack); EmptyState("暂无章节") }
        else -> {
            val shown = book.copy(description = result.first.ifBlank { book.description })
            val chapters = result.second
            val play = { index: Int -> onChapterClick?.invoke(shown, chapters, index) ?: onPlayChapter(shown, chapters, index, chapters[index].title) }
            DetailContent(shown, chapters, onBack, { _, index -> play(index) }) {
                val start = chapters.indexOfFirst { it.sourcePageUrl == book.lastEpisodeSourcePageUrl }.coerceAtLeast(0)
                ActionButton("播放", true) { play(start) }
                if (onRead != null) ActionButton("阅读", false, onRead)
            }
        }
    }
}

/**
 * The bookshelf tab: favourites and history, toggled by the two headings (onToggle gets whether
 * history shows). Each book opens on tap and has a remove mark. Back leaves the history through onBack.
 */
@Composable
fun showBookshelf(
    favorites: List<BookSummary>,
    history: List<BookSummary>,
    onOpen: (BookSummary) -> Unit,
    onRemoveFavorite: (BookSummary) -> Unit,
    onRemoveHistory: (BookSummary) -> Unit,
    onToggle: (Boolean) -> Unit,
    onBack: () -> Unit,
    analytics: UserBehaviorTracker,
) {
    var showHistory by remember { mutableStateOf(false) }
    // The history hides the bottom bar (onToggle), so back returns from it to the shelf; on the
    // shelf itself back is the app's own.
    BackHandler(enabled = showHistory) {
        showHistory = false
        onToggle(false)
        onBack()
    }
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            for ((label, isHistory) in listOf("书架" to false, "历史" to true)) {
                Text(label, Modifier.clickable {
                    showHistory = isHistory
                    analytics.trackUserClick(if (isHistory) TriggerPoint.NOVEL_HISTORY else TriggerPoint.NOVEL_BOOK_SHELF, BehaviorModule.BOOKSHELF, label, label)
                    onToggle(isHistory)
                }.padding(12.dp), color = if (showHistory == isHistory) Color(0xFF222222) else Color(0xFF888888), fontSize = if (showHistory == isHistory) 20.sp else 16.sp, fontWeight = FontWeight.Bold)
            }
        }
        val books = if (showHistory) history else favorites
        if (books.isEmpty()) {
            EmptyState(if (showHistory) "还没有阅读或收听记录" else "书架还是空的，去书城看看吧")
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                items(books, key = { "${it.id}_${it.sourceUrl.orEmpty()}" }) { book ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) { BookRow(book, onOpen) }
                        IconButton(onClick = { if (showHistory) onRemoveHistory(book) else onRemoveFavorite(book) }) {
                            Icon(Icons.Rounded.Close, "移除", tint = Color(0xFF888888))
                        }
                    }
                }
            }
        }
    }
}
