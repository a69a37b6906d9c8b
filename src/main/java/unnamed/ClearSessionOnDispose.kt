/*
 * On disposal, unhooks the player's playback-ended and error handlers, then releases the player.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult

class ClearSessionOnDispose(
    private val audioPlayer: AudioPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        audioPlayer.onPlaybackEnded = null
        audioPlayer.onError = null
        audioPlayer.release()
    }
}
