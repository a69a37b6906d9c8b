/*
 * Draws one row of an episode list: the episode's title, shown bold in a reddish color when its
 * index equals listState.index, and clickable to pick it. The click goes through an
 * EpisodeSelectHandler that jumps to that index and clears sheetKind.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.priratra.chengziqipao.Episode

class EpisodeItemRenderer(
    private val episodes: List<Episode>,
    private val listState: EpisodeListState,
    private val sheetKind: MutableState<String?>,
) {

    @Composable
    fun LazyItemScope.renderEpisodeItem(index: Int) {
        // index must be within episodes, or get throws.
        val episode = episodes.get(index)
        val title = episode.title
        // Keyed on index, so a row keeps one handler across recompositions and gets a new one if
        // its index changes.
        val onClick = remember(index) { EpisodeSelectHandler(index, sheetKind) }
        val selected = index == listState.index
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(vertical = 15.dp),
            color = if (selected) Color(0xFFB85035) else Color(0xFF3A342E),
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
