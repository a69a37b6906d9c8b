package unnamed

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainProcessInitializerTest {
    @Test
    fun startsTheAnrMonitorWithItsDumpFolder() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        MainProcessInitializer.init(app)
        assertTrue(File(app.cacheDir, "tktp_anr").isDirectory)
        assertTrue(ShadowLog.getLogsForTag("VerbAnr").any { "verb anr monitoring started" in it.msg })
    }
}
