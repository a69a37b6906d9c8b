// Interim stand-in for BookCover in src/main/java/unnamed/AppScaffoldKt.3.kt (part `shell`): the
// cover slot that PlaybackScreen draws, while that file does not compile yet. A plain grey box.
// Delete this file when the real one compiles.
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.priratra.chengziqipao.BookSummary

@Composable
fun BookCover(summary: BookSummary, modifier: Modifier = Modifier) {
    Box(modifier.background(Color.LightGray))
}
