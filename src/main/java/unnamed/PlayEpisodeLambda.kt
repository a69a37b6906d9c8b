/*
 * Replays an episode after a player error. PlayEpisodeLambda waits, resolves the pending episode
 * through the API, refreshes the player's metadata, plays the returned media with its headers and
 * then sets the speed. bindPlayerCallbacks launches it from onError in the given scope. A captured
 * retriedEpisode lets each selected episode be retried once.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private class PlayEpisodeLambda(
    private val player: AudioPlayer,
    private val pendingPlayback: MutableState<Episode?>,
    private val api: AudioApi,
    private val detail: MutableState<BookSummary?>,
    private val playbackSpeed: MutableState<Float>,
    private val errorMessage: MutableState<String?>
) {
    suspend operator fun invoke() {
                                    // The episode is read only after this wait, so the selection
                                    // current at that point is used; if it is null by then,
                                    // nothing plays.
                                    delay(500)
                                    val target = pendingPlayback.value ?: return
                                    runCatching { api.resolveEpisode(target.id, true) }
                                        .onSuccess { media ->
                                            detail.value?.let {
                                                player.updateMetadata(it.title, target.title, it.coverUrl)
                                            }
                                            player.play(media.mediaUrl, media.headers)
                                            player.setPlaybackSpeed(playbackSpeed.value)
                                            // Success clears any earlier failure message; a failed
                                            // resolve sets the message instead and nothing plays.
                                            errorMessage.value = null
                                        }
                                        .onFailure { errorMessage.value = "音频播放失败，请尝试重新播放" }
                                }
}

/**
 * Joins the player's callbacks to the screen: an ended episode bumps completionCount (the screen
 * then moves on to the next episode); a playback error resolves the selected episode again and
 * replays it. The result clears the callbacks and releases the player.
 */
fun bindPlayerCallbacks(
    player: AudioPlayer,
    completionCount: MutableState<Int>,
    scope: CoroutineScope,
    selectedEpisode: MutableState<Episode?>,
    api: AudioApi,
    summary: MutableState<BookSummary?>,
    playbackSpeed: MutableState<Float>,
    errorMessage: MutableState<String?>,
): DisposableEffectResult {
    // Shared across onError calls, so a second error on the same episode shows the message instead
    // of retrying. For example, an error on A retries A, a second error on A shows the message,
    // and a later error on B retries B.
    var retriedEpisode: Episode? = null
    player.onPlaybackEnded = { completionCount.value++ }
    player.onError = { _, _ ->
        val current = selectedEpisode.value
        if (current != null && current == retriedEpisode) {
            errorMessage.value = "音频播放失败，请尝试重新播放"
        } else {
            retriedEpisode = current
            // With no selected episode the launch still happens, but the lambda returns at its
            // null check.
            scope.launch { PlayEpisodeLambda(player, selectedEpisode, api, summary, playbackSpeed, errorMessage)() }
        }
    }
    return ClearSessionOnDispose(player)
}
