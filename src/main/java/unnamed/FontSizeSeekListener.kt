package unnamed

import android.widget.SeekBar
import androidx.compose.runtime.MutableState

class FontSizeSeekListener(
    private val state: MutableState<Int>
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Ignores programmatic changes; sizes below 10 are raised to 10 before
        // the reader takes them.
        if (fromUser) {
            state.value = progress.coerceAtLeast(10)
            ChapterContent.setReaderFontSize(state.value.toFloat())
        }
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {}

    override fun onStopTrackingTouch(bar: SeekBar?) {}
}
