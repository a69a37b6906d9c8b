/*
 * Shows a placeholder for a book's character chat: a top bar with a back arrow and the book's
 * title, and below it a centered notice that this world is still being built, with a line naming
 * the title whose chat is coming. It keeps no state of its own; the caller supplies the summary
 * and decides what onBack does.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priratra.chengziqipao.BookSummary

@Composable
fun renderCharacterChatScreen(summary: BookSummary, onBack: () -> Unit) {
    // The outer box paints the beige background over the whole screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF2E8D8)),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // statusBarsPadding comes before the inner padding, so the bar sits below the system
            // status bar and then gains its own 10/8 dp spacing.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The back arrow only calls onBack; navigation itself is left to the caller.
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "back",
                    )
                }
                // Long titles are cut to one line with an ellipsis so the bar keeps its height.
                Text(
                    text = summary.title,
                    modifier = Modifier.padding(start = 4.dp),
                    color = Color(0xFF222222),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // weight(1f) gives this box all the height left under the top bar, so Center places
            // the notice in the middle of that remaining area rather than the whole screen.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 36.dp),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    // A 76 dp circle holding a speech-bubble emoji serves as the icon.
                    Box(
                        modifier = Modifier
                            .size(76.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFE9DFCF)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("💬", fontSize = 34.sp)
                    }
                    // Fixed spacers set the gaps: 20 dp below the icon and 10 dp between the two
                    // lines of text.
                    Spacer(Modifier.height(20.dp))
                    // Main message, in Chinese: the current world is still being built, please try
                    // another world.
                    Text(
                        text = "当前世界还在构建中，请尝试其他世界。",
                        color = Color(0xFF3F3A35),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = 27.sp,
                    )
                    Spacer(Modifier.height(10.dp))
                    // The secondary line puts the book title inside corner brackets and says its
                    // character chat will open soon.
                    Text(
                        text = "「${summary.title}」的角色聊天即将开放",
                        color = Color(0xFF8A8175),
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 20.sp,
                    )
                }
            }
        }
    }
}
