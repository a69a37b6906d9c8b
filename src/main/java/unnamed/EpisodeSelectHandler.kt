/*
 * Handles a tap on an episode: it skips the reader to index, then sets sheetKind to null.
 */
package unnamed

import androidx.compose.runtime.MutableState

class EpisodeSelectHandler(
    private val index: Int,
    private val sheetKind: MutableState<String?>,
) : () -> Unit {

    fun selectEpisode() {
        ReaderSettings.skipTo(index)
        sheetKind.value = null
    }

    override fun invoke() {
        selectEpisode()
    }
}
