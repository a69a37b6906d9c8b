/*
 * Links a SeekBar to chapter navigation: each user drag stores the chapter number in the shared
 * Compose state and moves the reader to it.
 */
package unnamed

import android.widget.SeekBar
import androidx.compose.runtime.MutableState

internal class ChapterSeekListener(
    private val state: MutableState<Int>
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags apply; the bar runs over chapter numbers from 1.
        if (fromUser) {
            // Progress 0 becomes chapter 1.
            state.value = progress.coerceAtLeast(1)
            ChapterContent.readerJumpToChapter(state.value)
        }
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {}

    override fun onStopTrackingTouch(bar: SeekBar?) {}
}
