// Interim stand-in for BookCover of src/main/java/unnamed/AppScaffoldKt.3.kt (part `shell`), which the
// listen screens draw: the cover's clipped box only. Delete this file when the real one compiles.
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.priratra.chengziqipao.BookSummary

@Composable
fun BookCover(summary: BookSummary, modifier: Modifier = Modifier, circle: Boolean = false) {
    Box(modifier.clip(if (circle) CircleShape else RoundedCornerShape(8.dp)).background(Color.Gray))
}
