@file:JvmName("WelfareReaderKt")
@file:JvmMultifileClass

package unnamed

import android.content.Context
import android.widget.SeekBar
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The reader of a book opened by URL (a crawled site): chapter list from the crawler (cached),
 * chapter pages from ChapterContentProvider, resume at the saved chapter and offset.
 */
@Composable
fun renderBookstoreWelfareReader(bookUrl: String, title: String, cover: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val chapters = remember(bookUrl) { mutableStateOf<List<ChapterInfo>?>(null) }
    val controllerState = remember { mutableStateOf<ReaderController?>(null) }
    val offsetState = remember { mutableStateOf(0) }
    val cache = remember(bookUrl) { HashMap<String, String>() }
    LaunchedEffect(bookUrl) {
        val list = withContext(Dispatchers.IO) { ChapterListLoader(context, bookUrl).run() }
        // Resume: the saved episodeId is the chapter URL's hash.
        val saved = ChapterContent.loadReaderProgress(bookUrl.hashCode())
        val index = list.indexOfFirst { it.url.hashCode() == saved?.episodeId } + 1
        val episodes = list.mapIndexed { i, c -> Episode(c.url.hashCode(), c.title, i + 1, sourcePageUrl = c.url) }
        ChapterContent.openReader(BookSummary(title = title, coverUrl = cover, sourceUrl = bookUrl), episodes, index.coerceAtLeast(1), "", if (index > 0) saved?.charOffset ?: 0 else 0)
        chapters.value = list
    }
    val list = chapters.value
    if (list == null || list.isEmpty()) {
        ReaderFrame(title, onBack) { Text(if (list == null) "加载中…" else "章节加载失败，请重试", Modifier.padding(24.dp)) }
        return
    }
    val provider = remember(list) { ChapterContentProvider(bookUrl, bookUrl, list, cache, context) }
    val book = remember(provider) { provider.create() }
    val index = ReaderController.curChapIndex
    LaunchedEffect(book, index, ReaderController.reloads) {
        val page = withContext(Dispatchers.IO) { provider.fill(book.pages[index - 1]) }
        ReaderController.content = page.lines.joinToString("\n\n") { "　　$it" }
    }
    DisposableEffect(list) {
        controllerState.value = ReaderController
        val opened = list[index - 1]
        ReadingProgressSaver(list, this, bookUrl, title, opened.url, opened.title, controllerState, offsetState)
    }
    ReaderBody(title, onBack, offsetState)
}

/** The reader of an open ReaderController: chapter text, previous/next, font size and chapter bars. */
@Composable
internal fun ReaderBody(title: String, onBack: () -> Unit, offsetState: MutableState<Int>) {
    val controller = ReaderController
    val text = controller.content
    val scroll = rememberScrollState()
    LaunchedEffect(text) {
        if (text.isEmpty()) return@LaunchedEffect
        // Back to the saved offset (a character position), then follow the scroll.
        if (controller.offset > 0) {
            val max = snapshotFlow { scroll.maxValue }.first { it in 1 until Int.MAX_VALUE }
            scroll.scrollTo((controller.offset.toLong() * max / text.length).toInt())
        }
        snapshotFlow { scroll.value }.collect { value ->
            val max = scroll.maxValue.takeIf { it in 1 until Int.MAX_VALUE } ?: return@collect
            offsetState.value = (value.toLong() * text.length / max).toInt()
            ChapterContent.readerUpdateProgress(offsetState.value)
        }
    }
    ReaderFrame(title, onBack) {
        Column(Modifier.fillMaxSize()) {
            Text(controller.episodes.getOrNull(controller.curChapIndex - 1)?.title.orEmpty(), Modifier.padding(16.dp), fontSize = 18.sp)
            Box(Modifier.weight(1f).fillMaxWidth().verticalScroll(scroll).testTag("reader_text")) {
                Text(if (text.isEmpty()) "加载中…" else text, Modifier.padding(16.dp), fontSize = controller.textSize.sp)
            }
            Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("上一章", Modifier.clickable { ChapterContent.readerPrevious() }.padding(8.dp))
                Text("${controller.curChapIndex}/${controller.episodes.size}", Modifier.padding(8.dp))
                Text("下一章", Modifier.clickable { ChapterContent.readerNext() }.padding(8.dp))
            }
            val fontState = remember { mutableStateOf(controller.textSize.toInt()) }
            AndroidView({ SeekBar(it).apply { tag = "font_size"; min = 10; max = 40; setOnSeekBarChangeListener(FontSizeSeekListener(fontState)) } },
                Modifier.fillMaxWidth()) { it.progress = controller.textSize.toInt() }
            val chapterState = remember { mutableStateOf(controller.curChapIndex) }
            AndroidView({ SeekBar(it).apply { tag = "chapter_seek"; min = 1; setOnSeekBarChangeListener(ChapterSeekListener(chapterState)) } },
                Modifier.fillMaxWidth()) { it.max = controller.episodes.size; it.progress = controller.curChapIndex }
        }
    }
}

@Composable
private fun ReaderFrame(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().background(Color(0xFFF6F1E6))) {
        Row(Modifier.fillMaxWidth().padding(12.dp)) {
            Text("返回", Modifier.clickable { onBack() }.padding(end = 16.dp))
            Text(title, fontSize = 17.sp)
        }
        content()
    }
}

/** The last read place of a URL book, in prefs reader_info under its key. */
fun persistReaderInfo(booKey: String, booName: String, episode: String, episodeName: String, chapName: String, vipChapId: String?, chapOff: Int) {
    val info = JSONObject().put("bookName", booName).put("episode", episode).put("episodeName", episodeName)
        .put("chapName", chapName).put("vipChapId", vipChapId).put("chapOff", chapOff)
    (getAppContext() as Context).getSharedPreferences("reader_info", Context.MODE_PRIVATE).edit().putString(booKey, info.toString()).apply()
}
