package unnamed

import android.widget.SeekBar
import androidx.compose.runtime.MutableState

class FontSizeSeekListener(
    private val state: MutableState<Int>
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Ignores programmatic changes; sizes below 10 are raised to 10 before
        // applyBackgroundColor runs.
        if (fromUser) {
            state.setFontSize(progress.coerceAtLeast(10))
            state.fontSize.applyBackgroundColor()
        }
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {}

    override fun onStopTrackingTouch(bar: SeekBar?) {}
}
