package unnamed

import androidx.compose.runtime.MutableState

suspend fun navigateCoroutine(
    route: MutableState<PageState>,
    selectedChapter: MutableState<IconKind>,
) {
    val current = getPlayState(route)
    // Each route maps to one of four destinations. Unlisted routes go home.
    navigateTo(when (current) {
        PageState.Welfare.INSTANCE -> "welfare"
        PageState.PreAd.INSTANCE -> "home"
        PageState.Settings2.INSTANCE -> "profile"
        // On Main the selected tab decides, and Bookshelf and ChuanShu both go home.
        PageState.Main.INSTANCE -> when (getSelectedChapter(selectedChapter)) {
            IconKind.Bookstore -> "bookstore"
            IconKind.Bookshelf, IconKind.ChuanShu -> "home"
            IconKind.Welfare -> "welfare"
            IconKind.Settings -> "profile"
        }
        else -> "home"
    })
}
