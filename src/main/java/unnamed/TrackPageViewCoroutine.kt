/*
 * Sends at most one USER_INTO behavior event to the tracker for the page the route currently
 * shows. On the Main page the selected bottom tab picks the trigger point, module and label. Other
 * pages map by state type, with Listen, Playback, Reader and WelfareReaderScreen all under
 * READ_VIEW. The last five arguments are null on every call. A page state or tab with no branch
 * throws NoWhenBranchMatchedException, so a new PageState or IconKind needs a branch here.
 */
package unnamed

import com.priratra.chengziqipao.utils.UserBehaviorTracker.TriggerPoint
import com.priratra.chengziqipao.utils.UserBehaviorTracker
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorModule
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorTargetType
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorType
import androidx.compose.runtime.MutableState

suspend fun trackPageViewCoroutine(
    tracker: UserBehaviorTracker,
    route: MutableState<PageState>,
    selectedChapter: MutableState<IconKind>,
) {
    // Read once, so every branch below tests the same page state.
    val current = getPlayState(route)
    if (current == PageState.Main.INSTANCE) {
        // Each tab has its own label. ChuanShu reuses READ_VIEW, and Welfare reuses
        // USER_INFO_PREAD_PAGE2, both with module OTHER.
        when (getSelectedChapter(selectedChapter)) {
            IconKind.Bookstore -> tracker.trackBehavior(TriggerPoint.NOVEL_STORE, BehaviorModule.STORE, BehaviorType.USER_INTO, "书城", BehaviorTargetType.PAGE, "书城", null, null, null, null, null)
            IconKind.Bookshelf -> tracker.trackBehavior(TriggerPoint.NOVEL_BOOK_SHELF, BehaviorModule.BOOKSHELF, BehaviorType.USER_INTO, "书架", BehaviorTargetType.PAGE, "书架", null, null, null, null, null)
            IconKind.Welfare -> tracker.trackBehavior(TriggerPoint.USER_INFO_PREAD_PAGE2, BehaviorModule.OTHER, BehaviorType.USER_INTO, "福利", BehaviorTargetType.PAGE, "福利", null, null, null, null, null)
            IconKind.ChuanShu -> tracker.trackBehavior(TriggerPoint.READ_VIEW, BehaviorModule.OTHER, BehaviorType.USER_INTO, "穿书", BehaviorTargetType.PAGE, "穿书", null, null, null, null, null)
            IconKind.Settings -> tracker.trackBehavior(TriggerPoint.NOVEL_SETTINGS, BehaviorModule.SETTINGS, BehaviorType.USER_INTO, "设置", BehaviorTargetType.PAGE, "设置", null, null, null, null, null)
            else -> throw NoWhenBranchMatchedException()
        }
    } else if (current == PageState.Search.INSTANCE) {
        tracker.trackBehavior(TriggerPoint.NOVEL_SEARCH_PAGE, BehaviorModule.STORE, BehaviorType.USER_INTO, "搜索页面", BehaviorTargetType.PAGE, "搜索页面", null, null, null, null, null)
    } else if (current == PageState.Listen.INSTANCE || current == PageState.Playback.INSTANCE) {
        // Listen and Playback share one event under module OTHER. The Reader branch below sends
        // the same label under BOOKSHELF instead.
        tracker.trackBehavior(TriggerPoint.READ_VIEW, BehaviorModule.OTHER, BehaviorType.USER_INTO, "阅读界面", BehaviorTargetType.PAGE, "阅读界面", null, null, null, null, null)
    } else if (current is PageState.Reader || current is PageState.WelfareReaderScreen) {
        tracker.trackBehavior(TriggerPoint.READ_VIEW, BehaviorModule.BOOKSHELF, BehaviorType.USER_INTO, "阅读界面", BehaviorTargetType.PAGE, "阅读界面", null, null, null, null, null)
    } else {
        if (current is PageState.Detail) {
            val book = current.book
            // A detail page without a book is still tracked; the target name falls back to the
            // fixed detail label.
            val name = book?.title ?: "书籍详情"
            // Book detail pages use BehaviorTargetType.PRODUCT rather than PAGE.
            tracker.trackBehavior(TriggerPoint.READ_VIEW, BehaviorModule.STORE, BehaviorType.USER_INTO, "书籍详情", BehaviorTargetType.PRODUCT, name, null, null, null, null, null)
        } else if (current is PageState.CharacterChat) {
            // The book title becomes the target name, so the event names the book rather than a
            // fixed label.
            tracker.trackBehavior(TriggerPoint.READ_VIEW, BehaviorModule.STORE, BehaviorType.USER_INTO, "角色聊天", BehaviorTargetType.PAGE, current.book.title, null, null, null, null, null)
        } else if (current == PageState.PreAd.INSTANCE) {
            // The pre-ad page is the only one tracked with target type AD.
            tracker.trackBehavior(TriggerPoint.USER_INFO_PREAD_PAGE2, BehaviorModule.OTHER, BehaviorType.USER_INTO, "前置广告", BehaviorTargetType.AD, "前置广告", null, null, null, null, null)
        } else if (current == PageState.Welfare.INSTANCE) {
            tracker.trackBehavior(TriggerPoint.USER_INFO_PREAD_PAGE2, BehaviorModule.OTHER, BehaviorType.USER_INTO, "福利页", BehaviorTargetType.PAGE, "福利页", null, null, null, null, null)
        } else if (current is PageState.TextDetail) {
            // Only the about-us text page is tracked. Any other TextDetail title sends nothing and
            // does not throw.
            if (current.title == "关于我们") {
                tracker.trackBehavior(TriggerPoint.NOVEL_ABOUT_US, BehaviorModule.SETTINGS, BehaviorType.USER_INTO, "关于我们", BehaviorTargetType.PAGE, "关于我们", null, null, null, null, null)
            }
        } else if (current is PageState.CategoryList) {
            // The category title becomes the target name, under the NOVEL_RANKING trigger point.
            tracker.trackBehavior(TriggerPoint.NOVEL_RANKING, BehaviorModule.STORE, BehaviorType.USER_INTO, "分类列表", BehaviorTargetType.PAGE, current.title, null, null, null, null, null)
        } else if (current is PageState.WelfareDetail) {
            // Like the regular detail page this uses target type PRODUCT, but with module OTHER
            // and the welfare trigger point.
            tracker.trackBehavior(TriggerPoint.USER_INFO_PREAD_PAGE2, BehaviorModule.OTHER, BehaviorType.USER_INTO, "福利书籍详情", BehaviorTargetType.PRODUCT, current.book.title, null, null, null, null, null)
        } else {
            // Settings2 is the only state left; any other value reaching here throws.
            if (current != PageState.Settings2.INSTANCE) {
                throw NoWhenBranchMatchedException()
            }
            // Sends the same event as the Settings tab on the Main page.
            tracker.trackBehavior(TriggerPoint.NOVEL_SETTINGS, BehaviorModule.SETTINGS, BehaviorType.USER_INTO, "设置", BehaviorTargetType.PAGE, "设置", null, null, null, null, null)
        }
    }
}
