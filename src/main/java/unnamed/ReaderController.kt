package unnamed

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.ReaderSettings
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The open reader: its book and chapters, the current chapter (1-based), its text and offset, and
 * the display settings. The reader screens draw from it; ChapterContent's reader calls drive it.
 */
object ReaderController {
    var book: BookSummary? by mutableStateOf(null)
    var episodes: List<Episode> by mutableStateOf(emptyList())
    var curChapIndex by mutableIntStateOf(1)
    var content by mutableStateOf("")
    var offset by mutableIntStateOf(0)
    var textSize by mutableFloatStateOf(21f)
    var backgroundKey by mutableStateOf("")
    /** Bumped by reload, so the screen fetches the current chapter again. */
    var reloads by mutableIntStateOf(0)

    fun chapterTitleAt(index: Int): String = episodes[index - 1].title

    fun open(book: BookSummary, episodes: List<Episode>, chapterIndex: Int, content: String, offset: Int) {
        this.book = book
        this.episodes = episodes
        curChapIndex = chapterIndex.coerceIn(1, episodes.size.coerceAtLeast(1))
        this.content = content
        this.offset = offset
    }

    fun previous() = jumpToChapter(curChapIndex - 1)

    fun next() = jumpToChapter(curChapIndex + 1)

    fun jumpToChapter(index: Int) {
        if (index !in 1..episodes.size || index == curChapIndex) return
        curChapIndex = index
        content = ""
        offset = 0
    }

    fun updateProgress(value: Int) { offset = value }

    fun reload(clear: Boolean) {
        if (clear) content = ""
        reloads++
    }

    fun setFontSize(size: Float) {
        textSize = size
        ReaderSettingsStore.save(size.toInt())
    }

    fun setBackground(background: String) { backgroundKey = background }
}

/** Loads the saved display settings into the controller once per process. */
fun ensureReaderReady() {
    if (ReaderSettingsStore.loaded) return
    ReaderSettingsStore.loaded = true
    ReaderController.setFontSize(ReaderSettingsStore.current().fontSize.toFloat())
}

/** The reader display settings (com.priratra.chengziqipao.ReaderSettings) in prefs reader_settings. */
object ReaderSettingsStore {
    var loaded = false

    private fun prefs() = (getAppContext() as Context).getSharedPreferences("reader_settings", Context.MODE_PRIVATE)

    fun current(): ReaderSettings =
        runCatching { Json.decodeFromString<ReaderSettings>(prefs().getString("settings", null) ?: "{}") }
            .getOrElse { Json.decodeFromString<ReaderSettings>("{}") }

    fun save(fontSize: Int) {
        val s = current()
        // 15: every field present (the serializer's seen bits).
        val updated = ReaderSettings(15, fontSize, s.brightness, s.backgroundIndex, s.pageEffect, null)
        prefs().edit().putString("settings", Json.encodeToString(updated)).apply()
    }
}
