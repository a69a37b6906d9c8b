package unnamed

import androidx.compose.runtime.MutableState
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import kotlinx.coroutines.delay

private class PlayEpisodeLambda(
    private val player: AudioPlayer,
    private val pendingPlayback: MutableState<Episode?>,
    private val api: AudioApi,
    private val detail: MutableState<BookSummary?>,
    private val playbackSpeed: MutableState<Float>,
    private val errorMessage: MutableState<String?>
) {
    suspend operator fun invoke() {
                                    // After the wait, the episode pending at that moment is
                                    // played; if none is pending, nothing happens.
                                    delay(500)
                                    val target = pendingPlayback.getEpisode() ?: return
                                    runCatching { api.resolveMedia(target.id, playRecord = true) }
                                        .onSuccess { media ->
                                            detail.getSummary()?.let {
                                                player.updateMetadata(it.title, target.title, it.coverUrl)
                                            }
                                            player.setMedia(media.url, media.mimeType)
                                            // The current speed is applied after the new media is
                                            // set.
                                            player.setPlaybackSpeed(playbackSpeed.getSpeed())
                                            // A successful load clears any earlier playback error.
                                            errorMessage.setMessage(null)
                                        }
                                        .onFailure { errorMessage.setMessage("音频播放失败，请尝试重新播放") }
                                }
}
