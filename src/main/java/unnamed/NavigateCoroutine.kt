package unnamed

import android.content.Context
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

/**
 * Stores the page as the bottom-tab index that InterstitialAdManager reads ("app_state" /
 * "last_bottom_tab") to pick the timed interstitial's page: 0 书城, 3 福利, 4 书架, 5 我的.
 */
fun navigateTo(page: String) {
    val tab = when (page) {
        "welfare" -> 3
        "home" -> 4
        "profile" -> 5
        else -> 0
    }
    getAppContext()?.getSharedPreferences("app_state", Context.MODE_PRIVATE)
        ?.edit()?.putInt("last_bottom_tab", tab)?.apply()
}
