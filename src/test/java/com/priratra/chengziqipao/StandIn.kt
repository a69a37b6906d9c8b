package com.priratra.chengziqipao

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** What the stand-in server recorded (stubs/server): one JSON line per request, per record name. */
fun standInRecords(name: String): List<String> =
    File(System.getProperty("standin.records"), "$name.jsonl").takeIf { it.exists() }?.readLines() ?: emptyList()

/** How many of the ad tracker's records are of an ad at [trigger] with [behavior] (1 shown, 4 closed). */
fun adReports(trigger: String, behavior: Int): Int =
    standInRecords("ad_records").count { "\"triggerPoint\":\"$trigger\"" in it && "\"adBehavior\":$behavior," in it }

/** The episode ids the app has asked the stand-in to resolve, in order (from its request log). */
fun resolvedEpisodes(): List<String> = File(System.getProperty("standin.log")).readLines()
    .mapNotNull { Regex("/api/episodes/(\\d+)/resolve").find(it)?.groupValues?.get(1) }

/** Runs the main looper in step with real time until [done] (network replies come on real threads). */
fun waitUntil(seconds: Int = 10, done: () -> Boolean) {
    repeat(seconds * 20) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }
    if (!done()) fail("not done after $seconds s")
}
