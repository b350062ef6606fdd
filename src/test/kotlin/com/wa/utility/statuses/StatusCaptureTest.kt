/*
 * Checks the capture MainActivity runs on launch. Files in the messaging app's status folder
 * become rows in Room and byte-for-byte copies in the folder that storage returns, and unsaved
 * copies two whole days old are removed. The delete_status table works as a block list: a name in
 * it is neither copied nor recorded. Aging out adds the file's name to that table, so the final
 * wait in the second test shows that a file still in the source folder is not captured again.
 */
package com.wa.utility.statuses

import com.wa.utility.TestApp
import com.wa.utility.database.DeleteStatus
import com.wa.utility.statuses.StatusTestSupport.captured
import com.wa.utility.statuses.StatusTestSupport.dao
import com.wa.utility.statuses.StatusTestSupport.day
import com.wa.utility.statuses.StatusTestSupport.sample
import com.wa.utility.statuses.StatusTestSupport.storage
import com.wa.utility.ui.main.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** MainActivity copies the messaging app's statuses into RecoverData/ and records each once in Room. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StatusCaptureTest {
    @Test
    fun capturesNewStatusesOnceAndSkipsDeletedNames() {
        val recover = storage("status_blue.png", "status_orange.png", "status_video.mp4")
        // Recorded before launch, so capture finds the name already blocked.
        dao.insertDeleteStatus(DeleteStatus(0, "status_orange.png", 1, null)) // removed by the user before

        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(TestApp.idleUntil { dao.getStatusTempCount() == 2 })
        val rows = dao.getStatusTemp().associateBy { it.status_name }
        assertEquals(setOf("status_blue.png", "status_video.mp4"), rows.keys)
        assertEquals(1, rows.getValue("status_blue.png").status_type)  // image
        assertEquals(2, rows.getValue("status_video.mp4").status_type) // video
        assertFalse(rows.getValue("status_blue.png").isPermanent)
        // Each copy must match, byte for byte, the sample file it came from.
        rows.keys.forEach { assertArrayEquals(sample(it).readBytes(), File(recover, it).readBytes()) }
        assertFalse(File(recover, "status_orange.png").exists())

        // a second launch finds the same files: no second row
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // idleUntil returning false after 1000 ms means the count never left 2.
        assertFalse(TestApp.idleUntil(1000) { dao.getStatusTempCount() != 2 })
    }

    @Test
    fun launchAgesOutCopiesTwoDaysOld() {
        val recover = storage("status_blue.png")
        // Ages are in milliseconds. 2 * day + 60 000 is 48 h 1 min, which is two whole days, so
        // the blue copy is removed.
        captured("status_blue.png", age = 2 * day + 60_000)
        captured("status_orange.png", age = 2 * day - 60_000) // 47 h: whole days = 1, kept
        captured("saved.png", permanent = true, age = 5 * day) // saved: never aged out

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Read right after setup without idling, so the aging runs during the activity's creation;
        // the rows come back in insertion order.
        assertEquals(listOf("status_orange.png", "saved.png"), dao.getStatusTemp().map { it.status_name })
        assertFalse(File(recover, "status_blue.png").exists())
        assertTrue(File(recover, "status_orange.png").exists())
        // getDeleteStatus returns names, and the aged-out file's name is now among them.
        assertEquals(listOf("status_blue.png"), dao.getDeleteStatus())
        // still in the messaging app's folder, but its name is in delete_status: not captured again
        assertFalse(TestApp.idleUntil(1000) { dao.getStatusTempCount() != 2 })
    }
}
