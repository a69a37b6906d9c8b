package unnamed

import android.widget.SeekBar
import androidx.compose.runtime.MutableState

internal class ChapterSeekListener(
    private val state: MutableState<Int>
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags apply; progress below 10 is raised to 10 before the page index is
        // applied.
        if (fromUser) {
            state.setIndex(progress.coerceAtLeast(10))
            state.index.applyPageIndex()
        }
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {}

    override fun onStopTrackingTouch(bar: SeekBar?) {}
}
