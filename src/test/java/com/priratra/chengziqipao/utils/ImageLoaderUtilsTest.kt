/*
 * Loads three URLs into ImageViews with ImageLoaderUtils.loadBackgroundImage: a real image, a
 * failing one and an empty one. It tells the loaded image from the local fallback by each
 * drawable's intrinsic size: 120x160 for the loaded image and 64x64 for local_bg.
 */
package com.priratra.chengziqipao.utils

import android.app.Application
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.priratra.chengziqipao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ImageLoaderUtilsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun load(url: String?): ImageView {
        // Lays the view out at 120x160, so it has a size before the load starts.
        val view = ImageView(app).apply { layout(0, 0, 120, 160) }
        ImageLoaderUtils.loadBackgroundImage(app, url, view)
        return view
    }

    @Test
    fun backgroundImageLoadsAndFailingOrMissingUrlShowsTheLocalBackground() {
        // the stand-in's images are 120x160, local_bg is 64x64
        val loaded = load("https://images.example/ads/bg.png")
        val failed = load("https://images.example/ads/missing.json")
        // An empty URL is expected to show local_bg directly.
        val missing = load("")
        // the placeholder is local_bg too: wait for the failure to be logged as well
        waitUntil { loaded.drawable?.intrinsicWidth == 120 && ShadowLog.getLogsForTag("ImageLoaderUtils").any { "加载失败" in it.msg } }
        // The width was already awaited, so only the height is left to confirm the 120x160 image.
        assertEquals(160, loaded.drawable.intrinsicHeight)
        assertEquals(64, failed.drawable.intrinsicWidth)
        assertEquals(64, missing.drawable.intrinsicWidth)
    }
}
