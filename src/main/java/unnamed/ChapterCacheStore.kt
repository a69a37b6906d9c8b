package unnamed

import android.content.Context
import java.io.File

/**
 * The chapter-text disk cache: files/chapter_contents_v12 (trimmed by trimChapterCache).
 */
class ChapterCacheStore {
    companion object {
        fun init(context: Context) {
            File(context.filesDir, "chapter_contents_v12").mkdirs()
        }
    }
}
