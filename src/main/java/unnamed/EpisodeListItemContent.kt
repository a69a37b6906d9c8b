/*
 * Renders the episode row at a given index of a lazy list as a tappable column with a numbered
 * title and, when present, a date line. The episode list, the current episode and the click
 * handler are fixed at construction, and invoke passes the lazy-list scope and index on to
 * renderItem. When isSameEpisode matches the row against currentEpisode, the row gets a leading
 * icon and an accent title color.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priratra.chengziqipao.Episode

class EpisodeListItemContent(
    private val episodes: List<Episode>,
    private val currentEpisode: Episode?,
    private val onItemClick: (Episode) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    fun renderItem(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within episodes, and an index out of range throws.
        val episode = episodes[index]
        val isPlaying = isSameEpisode(episode, currentEpisode)
        // The callback is remembered per handler and episode, so recomposition reuses it until one
        // of them changes and clickable keeps the same onClick.
        val clickCallback = remember(onItemClick, episode) { EpisodeClickCallback(onItemClick, episode) }
        Column(
            modifier = Modifier.fillMaxWidth().clickable(onClick = clickCallback).padding(horizontal = 20.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (isPlaying) {
                    Icon(imageVector = Icons.Rounded.MoreHoriz, contentDescription = null, modifier = Modifier.size(26.dp), tint = Color(0xFFFF7A19))
                }
                // Numbering is 1-based, so index 0 shows as "1 - title", and a long title is cut
                // to one line with an ellipsis.
                Text(text = "${index + 1} - ${episode.title}", color = if (isPlaying) Color(0xFFFF7A19) else Color(0xFF222222), fontSize = 17.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            val publishedAt = episode.publishedAt
            // Keep only the date part of the timestamp
            val dateLabel = publishedAt?.let { it.take(10) }
            // A null publishedAt gives neither a spacer nor a date line, and a value shorter than
            // ten characters is shown whole.
            if (dateLabel != null) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(text = dateLabel, color = Color(0xFF777777), fontSize = 14.sp)
            }
        }
    }

    @Composable
    override fun invoke(
        p1: LazyItemScope,
        p2: Int
    ) {
        renderItem(scope = p1, index = p2)
    }
}
