/*
 * Calls UserService and SystemInfoService directly on a plain Application and checks their answers
 * from the server. Each call reports into its own Result, and the test polls until that Result's
 * value is set. One test logs in by device id, then checks the token with the server, first as
 * stored and then replaced by a foreign one. The other clears AdConfig's static state and waits
 * for both the system info and the server ad config.
 */
package com.priratra.chengziqipao.api

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.priratra.chengziqipao.AdConfig
import com.priratra.chengziqipao.api.manager.TokenManager
import com.priratra.chengziqipao.api.model.LoginResponse
import com.priratra.chengziqipao.api.model.SystemInfoResponse
import com.priratra.chengziqipao.api.service.SystemInfoService
import com.priratra.chengziqipao.api.service.UserService
import com.priratra.chengziqipao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

// the services alone on a plain Application: MyApplication's own start-up login (StartTest) would race
// with the logins and token changes made here
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * One object serves all three callback interfaces. The two onSuccess overloads differ only in
     * their response type, and an error is stored as its String.
     */
    private class Result : UserService.LoginValidCallback, UserService.LoginCallback, SystemInfoService.SystemInfoCallback {
        // Volatile because the callbacks write from other threads while waitUntil reads on the
        // test thread.
        @Volatile var value: Any? = null
        override fun onSuccess(response: LoginResponse) { value = response }
        override fun onSuccess(response: SystemInfoResponse) { value = response }
        override fun onError(error: String) { value = error }
    }

    @Test
    fun deviceLoginKeepsTheTokenWhichTheTokenCheckAcceptsAndAForeignOneNot() {
        val login = Result()
        UserService(app).login(null, "standin-umid-0001", null, 1, 0, login)
        waitUntil { login.value != null }
        val user = login.value as LoginResponse
        assertEquals("810001", user.showUserId)
        assertTrue(user.isUmInit)
        // A successful login stores its token in TokenManager, and the token check below sends
        // that stored token.
        assertEquals(user.token, TokenManager.getInstance(app).token)

        val check = Result()
        UserService(app).loginValidAndUmid(check)
        waitUntil { check.value != null }
        assertEquals("810001", (check.value as LoginResponse).showUserId)

        // Replacing the stored token makes the next check fail, which arrives as an onError
        // string.
        TokenManager.getInstance(app).saveToken("not-a-token")
        val rejected = Result()
        UserService(app).loginValidAndUmid(rejected)
        waitUntil { rejected.value != null }
        // Uses the value as the message, so a failure shows what actually came back.
        assertTrue(rejected.value.toString(), rejected.value is String)
    }

    @Test
    fun systemInfoAndServerAdConfigArrive() {
        // a new process: no ad config from an earlier test's app in this JVM
        ReflectionHelpers.setStaticField(AdConfig::class.java, "serverConfig", null)
        ReflectionHelpers.setStaticField(AdConfig::class.java, "serverAdConfigReady", false)
        val info = Result()
        SystemInfoService(app).getSystemInfo(info)
        UserService(app).fetchAdConfig()
        waitUntil { info.value != null && AdConfig.isServerAdConfigReady() }
        val data = (info.value as SystemInfoResponse).data
        assertEquals(7, data.ad.id)
        assertEquals(60, data.userAdConfigNormal.pageInterstitialInterval)
        assertEquals(2, AdConfig.getServerStatusType())
        assertEquals("看视频领福利", AdConfig.getExternalModeButtonText())
    }
}
