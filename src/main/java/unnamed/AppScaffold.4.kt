package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Corner radius 22.dp is half the 44.dp height, so the button ends are fully rounded.
 */
@Composable
private fun PrimaryAction(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Button(
        onClick = onClick,
        modifier = modifier.height(44.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE9B91F), contentColor = Color(0xFF222222)),
        shape = RoundedCornerShape(22.dp),
        contentPadding = PaddingValues(horizontal = 18.dp)
    ) {
        Text(text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Gate in front of role chat: the confirm button shows a rewarded ad, and only its first callback
 * unlocks the chat and opens it.
 */
@Composable
private fun RoleChatAdDialog(
    summary: BookSummary,
    adManager: AdManager,
    chatPrompt: MutableState<BookSummary?>,
    chatCooldown: MutableState<Int>,
    chatCooldownSeconds: MutableState<Int>,
    screen: MutableState<Screen>
) {
    Box(
        modifier = Modifier
            .width(280.dp)
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(20.dp)
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                "\u89d2\u8272\u804a\u5929",
                modifier = Modifier.padding(bottom = 12.dp),
                color = Color(0xFF222222),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                "\u89c2\u770b\u4e00\u6bb5\u6fc0\u52b1\u89c6\u9891\u540e\uff0c\u5373\u53ef\u8fdb\u5165\u548c\u300c" +
                    summary.title + "\u300d\u89d2\u8272\u7684\u804a\u5929",
                modifier = Modifier.padding(bottom = 20.dp),
                color = Color(0xFF666666),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Button(
                    onClick = { chatPrompt.value = null },
                    modifier = Modifier.weight(1f).height(40.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEEEEEE), contentColor = Color(0xFF666666))
                ) {
                    Text("\u53d6\u6d88")
                }
                Button(
                    onClick = onClick@{
                        // Repeats the enabled check so a tap during cooldown does nothing and
                        // leaves the dialog open.
                        if (chatCooldown.value > 0) return@onClick
                        chatPrompt.value = null
                        // Start the cooldown before the ad is shown
                        if (chatCooldownSeconds.value > 0) {
                            // A configured value of zero or less means no cooldown is started.
                            chatCooldown.value = chatCooldownSeconds.value
                        }
                        adManager.showRewardedAd(
                            "REWARDED_CHAT",
                            {
                                // Unlock is recorded before switching screens; the empty second
                                // callback leaves the user on the current screen.
                                markChatUnlocked(summary)
                                screen.value = Screen.RoleChat(summary)
                            },
                            {}
                        )
                    },
                    modifier = Modifier.weight(1f).height(40.dp),
                    enabled = chatCooldown.value == 0,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE9B91F), contentColor = Color.White)
                ) {
                    // While cooling down the label shows the seconds left, e.g. 5 gives "5s".
                    Text(if (chatCooldown.value > 0) "${chatCooldown.value}s" else "\u89c2\u770b")
                }
            }
        }
    }
}

private fun toggleFavorite(
    favorites: SnapshotStateList<BookSummary>,
    favoriteStore: FavoriteStore,
    tracker: Tracker,
    summary: BookSummary
) {
    // Matches by id, because stored copies differ in favoritedAt and type.
    val isFavorite = favorites.any { it.id == summary.id }
    if (isFavorite) {
        // Removes every entry with this id, including duplicates.
        favorites.removeAll { it.id == summary.id }
    } else {
        val favoritedAt = AppClock.now()
        // A null or blank type is stored as "audio".
        val type = summary.type?.takeUnless { it.isBlank() } ?: "audio"
        // Index 0 keeps the newest favorite first.
        favorites.add(0, summary.copy(favoritedAt = favoritedAt, type = type))
    }
    // The whole list is saved after each toggle.
    favoriteStore.save(favorites)
    // isFavorite holds the state before the toggle, so the label names the action just taken.
    tracker.track(
        TrackEvent.NOVEL_FAVORITE,
        TrackPage.BOOKSHELF,
        if (isFavorite) "\u53d6\u6d88\u6536\u85cf" else "\u6536\u85cf",
        summary.title
    )
}
