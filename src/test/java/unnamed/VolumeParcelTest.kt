/*
 * Robolectric test that writes a Volume with two chapters to a Parcel and rebuilds it through
 * Volume.CREATOR.
 */
package unnamed

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VolumeParcelTest {
    @Test
    fun volumeSurvivesParcel() {
        val volume = Volume("第一卷", listOf(Chapter("第一章"), Chapter("第二章").apply { id = 2; path = "/c/2" }))
        volume.id = 9
        volume.path = "/v/1"
        val parcel = Parcel.obtain()
        volume.writeToParcel(parcel, 0)
        // Rewinds to the start, because without it the read would begin past the written data.
        parcel.setDataPosition(0)
        val back = Volume.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(volume, back)
        assertEquals(listOf(9L, "/v/1", 2), listOf(back.id, back.path, back.chapterCount))
        // getChapter(1) is the second chapter, whose id and path were set in apply.
        assertEquals(listOf(2L, "/c/2"), listOf(back.getChapter(1).id, back.getChapter(1).path))
    }
}
