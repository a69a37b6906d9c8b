package unnamed

import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

/**
 * State of the listen (text-to-speech) player, held by VoiceSettingsHolder: the book and its
 * episodes, the current episode index, the text being read and the position in it (characters).
 */
data class EpisodeListState(
    val isLoaded: Boolean = false,
    val summary: BookSummary? = null,
    val episodes: List<Episode> = emptyList(),
    val index: Int = 0,
    val chapterTitle: String = "",
    val content: String = "",
    val position: Int = 0,
    val duration: Int = 0,
    val isPlaying: Boolean = false,
    val isVoicePreparing: Boolean = false,
    val statusMessage: String? = null,
    val speed: Float = 1f,
    val voiceId: String = "zh-CN-YunxiNeural",
    val voiceName: String = "精品男声",
)
