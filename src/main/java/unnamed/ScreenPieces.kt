/*
 * Draws the shared top bar; it holds no state and only forwards the arrow's tap to onBack, leaving
 * navigation to the caller.
 */
package unnamed

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Back arrow and title, the top bar of the book screens.
@Composable
fun ScreenTopBar(title: String, onBack: () -> Unit) {
    // End padding only; the icon button brings its own space at the start.
    Row(Modifier.fillMaxWidth().padding(end = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        // 返回 is the icon's content description, read out by accessibility services.
        IconButton(onClick = onBack) { Icon(Icons.Rounded.ArrowBack, "返回", tint = Color(0xFF222222)) }
        // One line with an ellipsis keeps a long title from growing the bar's height.
        Text(title, color = Color(0xFF222222), fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
