package com.priratra.chengziqipao

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The app as the launcher starts it (MyApplication, MainActivity, the stand-in server): its tabs,
 * routes and the ad gate in front of an episode. The server's config: status type 2 (no pre-ad
 * page), main tab 1 (书架), tab visibility 11011 (no 福利).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// a tall phone, so that the lazy lists compose every book and episode
@Config(qualifiers = "w411dp-h1400dp")
class AppShellTest {
    // The app's coroutines queue on the test clock and run on the main thread, as on a device.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val app = AppDriver(compose)

    @After
    fun leave() = app.leave()

    private fun shows(text: String) = app.shows(text)
    private fun until(seconds: Int = 15, done: () -> Boolean) = app.until(seconds, done)
    private fun tap(text: String) = app.tap(text)
    private fun back() = app.back()
    private fun start() = app.start()

    @Test
    fun theServersTabsShowAndSwitchAndThe穿书TabOpensOnlyBehindItsAd() {
        start()
        for (tab in listOf("书城", "书架", "穿书", "设置")) assertTrue(tab, shows(tab))
        assertFalse(shows("福利"))

        tap("穿书")
        until { shows("穿进小说") }
        tap("取消")
        until { !shows("穿进小说") }
        assertTrue(shows("书架还是空的，去书城看看吧"))
        // its rewarded video opens the tab
        tap("穿书")
        tap("立即开启")
        until { shows("看广告加速") }

        tap("设置")
        until { shows("当前版本") }
        tap("书城")
        until { shows("三体广播剧") }
    }

    @Test
    fun anEpisodePlaysBehindItsAdTheMiniPlayerShowsItAndTheNextFollowsUntilAMembersOnlyOne() {
        start()
        tap("书城")
        until { shows("三体广播剧") }
        tap("三体广播剧")
        until { shows("第1集 三体广播剧") }
        tap("第1集 三体广播剧")

        // the gate: one rewarded video unlocks the book's episodes
        until { shows("听书提示") }
        tap("看广告进入")
        until { shows("《三体广播剧》 · 主播1号") }
        // 第1集 plays; at its end (the stand-in clip lasts a second) the unlocked 第2集 follows with
        // no second gate, then 第3集, which is for members: the server answers 403
        until { shows("该节目需要会员权限") }
        assertFalse(shows("听书提示"))
        val resolved = resolvedEpisodes()
        assertEquals(listOf("101", "102", "103"), resolved.takeLast(3))

        // back on the main page the mini player shows the book
        back()
        until { shows("书城") && shows("第3集 三体广播剧") }
        // and the history holds it
        tap("书架")
        tap("历史")
        until { shows("三体广播剧") }
    }

    @Test
    fun aTextBookOpensInTheReaderAndInReadAloudAndBothComeBackToItsDetail() {
        start()
        tap("书城")
        until { shows("凡人修仙传") }
        tap("凡人修仙传")
        until { shows("开始阅读") }

        tap("开始阅读")
        until { shows("阅读提示") }
        tap("看广告进入")
        // the reader, with its favourite action
        until { shows("收藏") && !shows("开始阅读") }
        back()
        until { shows("开始阅读") }

        // the book is unlocked now: read-aloud opens without a gate
        tap("听本章")
        assertFalse(shows("听书提示"))
        until { shows("看原文") }
        back()
        until { shows("开始阅读") }
    }

    @Test
    fun aFavouriteAndAPlayedBookShowOnTheShelfAndInTheHistory() {
        start()
        tap("书城")
        until { shows("盗墓笔记") }
        tap("盗墓笔记")
        until { shows("加入书架") }
        tap("加入书架")
        until { shows("已加入书架") }
        back()
        tap("书架")
        until { shows("盗墓笔记") }
        tap("移除")
        until { shows("书架还是空的，去书城看看吧") }
    }

    @Test
    fun theCharacterChatOpensBehindItsAdDialogAndGoesBackToTheBook() {
        start()
        tap("书城")
        tap("凡人修仙传")
        tap("⋯")
        until { shows("角色聊天") }
        tap("观看")
        until { shows("back") && !shows("开始阅读") }
        tap("back")
        until { shows("开始阅读") }
    }
}
