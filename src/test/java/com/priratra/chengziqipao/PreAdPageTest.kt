package com.priratra.chengziqipao

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.anythink.rewardvideo.api.ATRewardVideoAd
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import unnamed.AdConfigReader
import unnamed.AdPositionConfig
import java.io.File

/** The app as the launcher starts it when the server's ad config says status type 3: the pre-ad page first. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h1400dp")
class PreAdPageTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val app = AppDriver(compose)

    init {
        app.serverAnswers("books.example/api/ad/config", File("stubs/data/books.example/api/ad/config").readText()
            .replace("\"statusType\": 2", "\"statusType\": 3"))
        app.forgetAds()
    }

    @After
    fun leave() {
        app.leave()
        ATRewardVideoAd.watchToEnd = true
    }

    @Test
    fun theAppOpensOnThePreAdPageAndItsWatchedAdsOpenTheMainPage() {
        app.launch()
        app.until { app.shows("全网海量小说，免费看!") && app.shows("看视频领福利") }
        assertFalse(app.shows("书城"))

        // closed before its reward: not counted
        ATRewardVideoAd.watchToEnd = false
        app.tap("看视频领福利")
        app.until { app.shows("看视频领福利") }
        ATRewardVideoAd.watchToEnd = true
        app.tap("看视频领福利")
        app.until { app.shows("再看一个解锁全部章节") }
        app.tap("看视频领福利")
        app.until { app.shows("马上就好") }
        assertFalse(AdConfigReader.isWithinPreAdSkipWindow())
        // the server's numberOfAds (3) is reached: the main page, and the next start skips the page;
        // then the interstitial that the system info allows there (outAdsBack) reaches the ad tracker
        val before = adReports("INTER_OUT_IN_MAIN", 1)
        app.until { AdPositionConfig.getInstance().isOutAdsBackAllowed() }
        app.tap("看视频领福利")
        app.until { app.shows("书城") && adReports("INTER_OUT_IN_MAIN", 1) == before + 1 }
        assertTrue(AdConfigReader.isWithinPreAdSkipWindow())
    }
}
