package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

@Composable
private fun bottomNavItemContent(kind: IconKind, selected: Boolean) {
    tabIcon(kind, selected)
}

@Composable
private fun bottomNavItemLabel(kind: IconKind, selected: Boolean) {
    Text(
        text = kind.label,
        fontSize = 12.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium
    )
}
private fun isWelfareBook(book: BookSummary): Boolean {
    // A book counts as welfare by its source tag, or when its id equals the hash of its non-blank
    // sourceUrl. A null or blank URL never matches by hash.
    return book.source == "welfare" || (!book.sourceUrl.isNullOrBlank() && book.id == book.sourceUrl.hashCode())
}

@Composable
private fun bottomNavigationBar(
    selectedTab: IconKind,
    readingBooks: List<BookSummary>,
    onTabSelected: (IconKind) -> Unit
) {
    val gold = Color(0xFFFFB300)
    val dark = Color(0xFF333333)
    NavigationBar(containerColor = Color.White, tonalElevation = 0.dp) {
        bottomNavigationItems(
            readingBooks = readingBooks,
            selectedTab = selectedTab,
            onTabSelected = onTabSelected,
            goldRingColor = gold,
            blueRingColor = dark
        )
    }
}

private fun formatDuration(ms: Long): String {
    // Negative input is clamped to 0, and integer division drops the sub-second part. For example,
    // 125999 ms gives 125 s, which is "2:05". Minutes do not roll into hours, so 3725000 ms gives
    // "62:05".
    val total = (ms.coerceAtLeast(0) / 1000).toInt()
    return "${total / 60}:${(total % 60).toString().padStart(2, '0')}"
}

private fun isExternalAudioBook(book: BookSummary): Boolean {
    // An external audio book has a URL that is not resolved yet, and it either came from a banner
    // or has no sourceId.
    return book.type == "audio" &&
        !book.sourceUrl.isNullOrBlank() &&
        !isAudioResolved(book) &&
        (book.source == "banner" || book.sourceId.isNullOrBlank())
}

@Composable
private fun chuanShuDialogContent(
    adManager: AdManager,
    dialogVisible: MutableState<Boolean>,
    adCooldown: MutableState<Int>,
    adCooldownDuration: MutableState<Int>,
    chuanShuRewarded: MutableState<Boolean>,
    currentTab: MutableState<IconKind>,
    currentRoute: MutableState<NavRoute>
) {
    Box(modifier = Modifier.fillMaxSize()) {
        AsyncImage(
            model = "https://images.example/welfare/chuanshu_bg.png",
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // A translucent black layer sits between the background image and the card.
        Box(modifier = Modifier.fillMaxSize().background(Color(0x66000000)))
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .navigationBarsPadding()
                .padding(horizontal = 32.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xF7FFFFFF))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "\u7a7f\u8fdb\u5c0f\u8bf4",
                modifier = Modifier.padding(bottom = 12.dp),
                color = Color(0xFF222222),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "\u5316\u8eab\u4e66\u4e2d\u89d2\u8272\uff0c\u5f00\u542f\u5c5e\u4e8e\u4f60\u7684\u5947\u5999\u5267\u60c5",
                modifier = Modifier.padding(bottom = 20.dp),
                color = Color(0xFF666666),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Button(
                    onClick = { dialogVisible.value = false },
                    modifier = Modifier.weight(1f).height(40.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFEEEEEE),
                        contentColor = Color(0xFF666666)
                    )
                ) {
                    Text("取消")
                }
                Button(
                    onClick = {
                        startChuanShuAd(
                            adManager,
                            adCooldown,
                            dialogVisible,
                            adCooldownDuration,
                            chuanShuRewarded,
                            currentTab,
                            currentRoute
                        )
                    },
                    modifier = Modifier.weight(1f).height(40.dp),
                    enabled = adCooldown.value == 0,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFE9B91F),
                        contentColor = Color.White
                    ),
                    contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)
                ) {
                    chuanShuAdButtonLabel(adCooldown)
                }
            }
        }
    }
}

private fun selectTab(onTabSelected: (IconKind) -> Unit, kind: IconKind) {
    onTabSelected(kind)
}

// 把书移到列表最前面（先去掉已有的同一本）
private fun moveToFront(books: MutableList<BookSummary>, book: BookSummary) {
    // Every entry with the same id is removed, so the list keeps at most one copy of the book,
    // placed at index 0.
    books.removeAll { it.id == book.id }
    books.add(0, book)
}

private fun closeDialogAndPlay(
    dialogVisible: MutableState<Boolean>,
    player: AudioPlayer,
    book: BookSummary,
    episode: Episode,
    coroutineScope: ChatRepository,
    audioPlaying: MutableState<Boolean>,
    audioBook: MutableState<BookSummary?>,
    audioEpisode: MutableState<Episode?>,
    audioChapters: MutableState<List<Episode>>,
    audioLoading: MutableState<Boolean>,
    audioPosition: MutableState<Long>,
    audioDuration: MutableState<Long>,
    readingBooks: SnapshotStateList<BookSummary>,
    bookshelfStore: BookshelfStore,
    listenedBooks: SnapshotStateList<BookSummary>,
    audioApi: AudioApi,
    audioError: MutableState<String?>
) {
    // The dialog is hidden before playback is requested.
    dialogVisible.value = false
    playEpisode(
        player,
        book,
        episode,
        coroutineScope,
        audioPlaying,
        audioBook,
        audioEpisode,
        audioChapters,
        audioLoading,
        audioPosition,
        audioDuration,
        readingBooks,
        bookshelfStore,
        listenedBooks,
        audioApi,
        audioError
    )
}

private fun isUnresolvedAudioEpisode(book: BookSummary, episode: Episode?): Boolean {
    // An episode with id 0 and a source page URL is treated as unresolved. A null episode always
    // returns false.
    return book.type == "audio" &&
        !book.sourceUrl.isNullOrBlank() &&
        episode != null &&
        episode.id == 0 &&
        !episode.sourcePageUrl.isNullOrBlank()
}

private fun startChuanShuAd(
    adManager: AdManager,
    adCooldown: MutableState<Int>,
    dialogVisible: MutableState<Boolean>,
    adCooldownDuration: MutableState<Int>,
    chuanShuRewarded: MutableState<Boolean>,
    currentTab: MutableState<IconKind>,
    currentRoute: MutableState<NavRoute>
) {
    // This repeats the button's enabled check, so a direct call during cooldown shows no ad and
    // leaves the dialog open.
    if (adCooldown.value > 0) return
    dialogVisible.value = false
    // The cooldown starts before the ad is shown, so repeat taps while it plays are ignored. A
    // duration of zero or less leaves the cooldown at 0, and the ad can be requested again at
    // once.
    if (adCooldownDuration.value > 0) {
        adCooldown.value = adCooldownDuration.value
    }
    // Navigation to ChuanShu happens only inside the reward callback. If no reward is granted, the
    // user stays on the current tab and route.
    adManager.showRewardedAd("REWARDED_CHUANSHU", {
        chuanShuRewarded.value = true
        currentTab.value = IconKind.ChuanShu
        currentRoute.value = NavRoute.ChuanShu
    }, { })
}

private fun openPage(route: MutableState<NavRoute>, name: String, value: String) {
    route.value = NavRoute.Page(name, value)
}
