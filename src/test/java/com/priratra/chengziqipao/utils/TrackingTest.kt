package com.priratra.chengziqipao.utils

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.priratra.chengziqipao.api.manager.TokenManager
import com.priratra.chengziqipao.api.model.LoginResponse
import com.priratra.chengziqipao.api.service.UserService
import com.priratra.chengziqipao.standInRecords
import com.priratra.chengziqipao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun login() {
        UserService(app).login(null, "standin-umid-0001", null, 1, 7, object : UserService.LoginCallback {
            override fun onSuccess(response: LoginResponse) = Unit
            override fun onError(error: String) = throw AssertionError(error)
        })
        waitUntil { TokenManager.getInstance(app).token != null }
    }

    @Test
    fun userAndAdEventsReachTheTrackersWithTheTokenAndNotWithout() {
        login()
        val users = UserBehaviorTracker.getInstance().apply { init(app) }
        val ads = AdBehaviorTracker.getInstance().apply { init(app) }
        val mark = UUID.randomUUID().toString()
        users.trackAppStart(UserBehaviorTracker.TriggerPoint.NOVEL_COLD_START, mark)
        ads.trackAdBehavior(ads.createAdBehaviorData("g1", "r1", mark, 2, app.packageName, 1, "net", 1.94,
            "standin-rewarded", "novelStore", false, 1, 0, null))
        waitUntil { standInRecords("behavior").any { mark in it } && standInRecords("ad_records").any { mark in it } }
        val event = standInRecords("behavior").single { mark in it }
        assertTrue(event, "\"behaviorType\":\"appStart\"" in event && "\"triggerPoint\":\"novelColdStart\"" in event)
        assertTrue(event, "\"uid\":\"10001\"" in event)
        assertTrue("\"placementId\":\"standin-rewarded\"" in standInRecords("ad_records").single { mark in it })

        // logged out: the user event is dropped, the ad event waits in the queue for a token
        TokenManager.getInstance(app).clearToken()
        val late = UUID.randomUUID().toString()
        users.trackAppStart(UserBehaviorTracker.TriggerPoint.NOVEL_HOT_START, late)
        ads.trackAdBehavior(ads.createAdBehaviorData("g2", "r2", late, 2, app.packageName, 1, "net", 1.0,
            "standin-rewarded", "novelStore", false, 1, 0, ""))
        val after = System.currentTimeMillis() + 1500
        waitUntil { System.currentTimeMillis() > after }
        assertEquals(0, standInRecords("behavior").count { late in it })
        login()
        waitUntil { standInRecords("ad_records").any { late in it } }
        assertEquals(0, standInRecords("behavior").count { late in it })
    }
}
