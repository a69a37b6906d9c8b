package unnamed

import android.app.Application
import com.priratra.chengziqipao.utils.Tools
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The flash-pack config as the app caches it (Tools.buildFlashPackConfig) and parses it. */
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class FlashPackConfigTest {
    private fun parse(root: String, matched: String) =
        RemoteConfigParser.parseConfig(Tools.buildFlashPackConfig(JSONObject(root), JSONObject(matched)))

    @Test
    fun parsesWithDefaultsAndVersionedImages() {
        val config = parse(
            """{"guidePopups":{"newUser":{"title":"新人福利","dialogImage":"https://images.example/p/n.png?s=1"}}}""",
            """{"channel":1001,"flashPack":{"enabled":true,"preContentAdCount":2,"imageVersion":"7",
               "privateZone":{"title":null,"bgImage":null,"rewardCount":5}}}"""
        )
        // The app's own version wins over the config's imageVersion.
        val v = RemoteConfigParser.getAppVersion()?.takeIf { it.isNotBlank() } ?: "7"
        assertTrue(config.enabled)
        assertEquals(listOf(2, 1, 3), listOf(config.preContentAdCount, config.homeEntryAdCount, config.privateZoneEntryAdCount))
        assertEquals(5, config.privateZone.rewardCount)
        // A JSON null counts as missing: the default title and image, never the text "null".
        assertEquals("私密专区", config.privateZone.title)
        assertEquals("https://images.example/crash/4.png?v=$v", config.privateZone.bgImage)
        assertEquals("新人福利", config.popups.newUser.title)
        assertEquals("https://images.example/p/n.png?s=1&v=$v", config.popups.newUser.dialogImage)
        val images = RemoteConfigParser.getImageUrls(config)
        assertTrue(images.contains("https://images.example/crash/6.png?v=$v"))
        assertTrue(images.all { it.startsWith("https://") && it.endsWith("v=$v") })

        // Settings at the top level count too; counts of zero keep their defaults.
        val top = parse("""{"flashPackEnabled":"yes","packageVariant":"normal"}""", """{"flashPackEnabled":"yes"}""")
        assertTrue(top.enabled)
        assertEquals(1, top.homeEntryAdCount)
        // Nothing cached, or no flash-pack keys: the defaults, images without a version.
        assertEquals(FlashPackConfig.DEFAULT, RemoteConfigParser.parseConfig(null))
        val plain = parse("""{"packageVariant":"Normal"}""", "{}")
        assertFalse(plain.enabled)
        assertFalse(RemoteConfigParser.getImageUrls(plain).any { "v=" in it })
    }
}
