package unnamed

import androidx.compose.runtime.MutableState

/**
 * Sends one page-view event for the current route. TextDetail pages other than 关于我们 send none.
 */
suspend fun trackPageViewCoroutine(
    tracker: AnalyticsTracker,
    route: MutableState<PageState>,
    selectedChapter: MutableState<IconKind>,
) {
    val current = getRoute(route)
    if (current == PageState.Main.INSTANCE) {
        // On Main the selected tab picks the event. An unhandled tab throws
        // NoWhenBranchMatchedException.
        when (getSelectedChapter(selectedChapter)) {
            IconKind.Bookstore -> tracker.trackEvent(EventType.NOVEL_STORE, PageSource.STORE, EventSource.USER_INTO, "书城", PageType.PAGE, "书城", null, null, null, null, null)
            IconKind.Bookshelf -> tracker.trackEvent(EventType.NOVEL_BOOK_SHELF, PageSource.BOOKSHELF, EventSource.USER_INTO, "书架", PageType.PAGE, "书架", null, null, null, null, null)
            IconKind.Welfare -> tracker.trackEvent(EventType.USER_INFO_PREAD_PAGE2, PageSource.OTHER, EventSource.USER_INTO, "福利", PageType.PAGE, "福利", null, null, null, null, null)
            IconKind.ChuanShu -> tracker.trackEvent(EventType.READ_VIEW, PageSource.OTHER, EventSource.USER_INTO, "穿书", PageType.PAGE, "穿书", null, null, null, null, null)
            IconKind.Settings -> tracker.trackEvent(EventType.NOVEL_SETTINGS, PageSource.SETTINGS, EventSource.USER_INTO, "设置", PageType.PAGE, "设置", null, null, null, null, null)
            else -> throw NoWhenBranchMatchedException()
        }
    } else if (current == PageState.Search.INSTANCE) {
        tracker.trackEvent(EventType.NOVEL_SEARCH_PAGE, PageSource.STORE, EventSource.USER_INTO, "搜索页面", PageType.PAGE, "搜索页面", null, null, null, null, null)
    } else if (current == PageState.Listen.INSTANCE || current == PageState.Playback.INSTANCE) {
        // Listen and Playback report source OTHER, while the reader screens below report
        // BOOKSHELF.
        tracker.trackEvent(EventType.READ_VIEW, PageSource.OTHER, EventSource.USER_INTO, "阅读界面", PageType.PAGE, "阅读界面", null, null, null, null, null)
    } else if (current is PageState.Reader || current is PageState.WelfareReaderScreen) {
        tracker.trackEvent(EventType.READ_VIEW, PageSource.BOOKSHELF, EventSource.USER_INTO, "阅读界面", PageType.PAGE, "阅读界面", null, null, null, null, null)
    } else {
        if (current is PageState.Detail) {
            val book = current.book
            // A Detail with no book, or with a null title, is logged under the generic detail
            // label.
            val name = book?.title ?: "书籍详情"
            // Book detail pages use PageType.PRODUCT rather than PAGE.
            tracker.trackEvent(EventType.READ_VIEW, PageSource.STORE, EventSource.USER_INTO, "书籍详情", PageType.PRODUCT, name, null, null, null, null, null)
        } else if (current is PageState.CharacterChat) {
            tracker.trackEvent(EventType.READ_VIEW, PageSource.STORE, EventSource.USER_INTO, "角色聊天", PageType.PAGE, current.book.title, null, null, null, null, null)
        } else if (current == PageState.PreAd.INSTANCE) {
            tracker.trackEvent(EventType.USER_INFO_PREAD_PAGE2, PageSource.OTHER, EventSource.USER_INTO, "前置广告", PageType.AD, "前置广告", null, null, null, null, null)
        } else if (current == PageState.Welfare.INSTANCE) {
            tracker.trackEvent(EventType.USER_INFO_PREAD_PAGE2, PageSource.OTHER, EventSource.USER_INTO, "福利页", PageType.PAGE, "福利页", null, null, null, null, null)
        } else if (current is PageState.TextDetail) {
            // Only the 关于我们 text page is tracked. Other titles send nothing.
            if (current.title == "关于我们") {
                tracker.trackEvent(EventType.NOVEL_ABOUT_US, PageSource.SETTINGS, EventSource.USER_INTO, "关于我们", PageType.PAGE, "关于我们", null, null, null, null, null)
            }
        } else if (current is PageState.CategoryList) {
            tracker.trackEvent(EventType.NOVEL_RANKING, PageSource.STORE, EventSource.USER_INTO, "分类列表", PageType.PAGE, current.title, null, null, null, null, null)
        } else if (current is PageState.WelfareDetail) {
            tracker.trackEvent(EventType.USER_INFO_PREAD_PAGE2, PageSource.OTHER, EventSource.USER_INTO, "福利书籍详情", PageType.PRODUCT, current.book.title, null, null, null, null, null)
        } else {
            // Settings2 is the last accepted route. Any other state throws and fails this
            // coroutine.
            if (current != PageState.Settings2.INSTANCE) {
                throw NoWhenBranchMatchedException()
            }
            tracker.trackEvent(EventType.NOVEL_SETTINGS, PageSource.SETTINGS, EventSource.USER_INTO, "设置", PageType.PAGE, "设置", null, null, null, null, null)
        }
    }
}
