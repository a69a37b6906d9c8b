/*
 * Robolectric test on a plain Application, run after init with the application context. It
 * round-trips a LocalBookIndex as JSON through PreferenceStore and LaunchPreferences, and a
 * ReaderProgressState through ChapterContent's save and load.
 */
package unnamed

import androidx.test.core.app.ApplicationProvider
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.LocalBookIndex
import com.priratra.chengziqipao.LocalBookRecord
import com.priratra.chengziqipao.ReaderProgressState
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StoreTest {
    @Test
    fun localBookIndexAndReaderProgressSurviveSaveAndLoad() {
        init(ApplicationProvider.getApplicationContext())
        val index = LocalBookIndex(4, listOf(
            LocalBookRecord(BookSummary(id = 1, title = "甲"), setOf("hot"), 10, 20, 300, 400, 5000, true, 0L),
            LocalBookRecord(BookSummary(id = 2, title = "乙"), setOf<String>(), 11, 21, 0, 0, 0, false, 99),
        ))
        PreferenceStore().writePreference("novel_book_index_v3", Json.encodeToString(index))
        // A large key lives in the file cache, not in library_prefs; a new store instance reads it back.
        assertNull(LaunchPreferences().libraryPrefs!!.getString("novel_book_index_v3", null))
        // The decoded index must equal the original, so both records are compared, including the
        // empty tag set, the zeros and the value 99.
        assertEquals(index, Json.decodeFromString<LocalBookIndex>(LaunchPreferences().readPreference("novel_book_index_v3")!!))

        // Nothing has been saved for book 7 yet, so the load returns null.
        assertNull(ChapterContent.loadReaderProgress(7))
        val progress = ReaderProgressState(7, 3, "第三章", 120, 45, 1_700_000_000_000L)
        ChapterContent.saveReaderProgress(progress)
        // Loading by the same book id, 7, returns a state equal to the one saved.
        assertEquals(progress, ChapterContent.loadReaderProgress(7))
    }
}
