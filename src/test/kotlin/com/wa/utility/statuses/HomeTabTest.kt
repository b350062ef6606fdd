/*
 * Drives MainActivity's home tab against status files placed in storage. It covers the
 * rvViewedStatus grid, the spinnerFilter, where positions 0, 1 and 2 select all, images and
 * videos, the tap that opens FullImagePagerActivity, and the share and upload items of a cell's
 * menu. The grid mixes captured rows with ad cells, so every expected list includes "ad". Each
 * step waits with TestApp.idleUntil, because rows and list reloads arrive after the call that
 * triggers them.
 */
package com.wa.utility.statuses

import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.wa.utility.R
import com.wa.utility.TestApp
import com.wa.utility.statuses.StatusTestSupport.app
import com.wa.utility.statuses.StatusTestSupport.cell
import com.wa.utility.statuses.StatusTestSupport.dao
import com.wa.utility.statuses.StatusTestSupport.menu
import com.wa.utility.statuses.StatusTestSupport.shown
import com.wa.utility.statuses.StatusTestSupport.storage
import com.wa.utility.ui.fullImagePager.FullImagePagerActivity
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The home tab lists the captured statuses; filter, viewer, item menu; ads by adsGap. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTabTest {
    @Test
    fun gridFiltersOpensTheViewerAndSharesOrUploadsFromTheMenu() {
        storage("status_blue.png", "status_orange.png", "status_video.mp4")
        // Signs in before MainActivity starts; the second test in this class skips this step.
        TestApp.login("g-home-tab")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Three files give three rows once capture has copied them.
        assertTrue(TestApp.idleUntil { dao.getStatusTempCount() == 3 })
        val grid = main.findViewById<RecyclerView>(R.id.rvViewedStatus)
        val spinner = main.findViewById<Spinner>(R.id.spinnerFilter)

        spinner.setSelection(2) // videos
        // With a single video, the ad lands after it, at the end of the list.
        assertTrue(TestApp.idleUntil { shown(grid) == listOf("status_video.mp4", "ad") })
        spinner.setSelection(1) // images
        assertTrue(TestApp.idleUntil { shown(grid).sorted() == listOf("ad", "status_blue.png", "status_orange.png") })
        spinner.setSelection(0) // all
        // Three statuses plus the ad make four cells, with the ad last. The order of the statuses
        // is not fixed, so the next step looks up the row by the name shown in cell 0.
        assertTrue(TestApp.idleUntil { shown(grid).size == 4 && shown(grid).last() == "ad" })

        // a tap on a status opens the viewer on it
        val first = dao.getStatusTemp().first { it.status_name == shown(grid)[0] }
        cell(grid, 0).findViewById<View>(R.id.viewStatusImage).performClick()
        val viewer = shadowOf(main).nextStartedActivity
        assertEquals(FullImagePagerActivity::class.java.name, viewer.component?.className)
        assertEquals("HOME", viewer.getStringExtra(Constants.ARG_TYPE))
        // -1 is the default if the extra is missing, so a match proves the row id was passed.
        assertEquals(first.id, viewer.getIntExtra(Constants.ARG_SELECTED_ID, -1))
        // The four entries in STATUS_DATA match the four cells, ad included.
        assertEquals(4, (viewer.getSerializableExtra(Constants.STATUS_DATA) as ArrayList<*>).size)

        // item menu: share sends the copy in RecoverData/ through the chooser
        menu(grid, 1, R.id.tvShareMenu)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared file is the copy under Constants.ROOT_FILE_PATH, so the expected URI is built
        // from that path with the app's FileProvider authority.
        val file = File(Constants.ROOT_FILE_PATH + shown(grid)[1])
        assertEquals(FileProvider.getUriForFile(app, "com.wa.utility.fileprovider", file),
            send.getParcelableExtra(Intent.EXTRA_STREAM))
        assertEquals(if (file.name.endsWith(".mp4")) "video/*" else "image/*", send.type)

        // upload opens the preview of that file, with Next to go on
        menu(grid, 1, R.id.tvUploadMenu)
        // Upload shows a dialog instead of starting an activity; its tvNext view must exist.
        val preview = ShadowDialog.getLatestDialog()
        assertTrue(preview.isShowing)
        assertNotNull(preview.findViewById<TextView>(R.id.tvNext))
    }

    @Test
    fun adGoesAtTheEndOfAShortListElseEveryAdsGapCells() {
        // Twenty image files, named s00.png through s19.png.
        storage(*Array(20) { "s%02d.png".format(it) })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(TestApp.idleUntil { dao.getStatusTempCount() == 20 })
        val grid = main.findViewById<RecyclerView>(R.id.rvViewedStatus)
        val spinner = main.findViewById<Spinner>(R.id.spinnerFilter)
        // Indices of the ad cells, in display order.
        val ads = { shown(grid).withIndex().filter { it.value == "ad" }.map { it.index } }

        spinner.setSelection(1) // images: the query gives 10
        assertTrue(TestApp.idleUntil { shown(grid).size == 11 })
        // Ten images already trigger the gap rule: nine statuses, the ad at index 9, then the
        // tenth status, for 11 cells.
        assertEquals(listOf(9), ads())
        spinner.setSelection(0) // all 20
        assertTrue(TestApp.idleUntil { shown(grid).size == 22 })
        // With 20 statuses, ads sit at 9 and 19, each after nine statuses, and the last two
        // statuses follow: 20 + 2 = 22 cells.
        assertEquals(listOf(9, 19), ads())
        spinner.setSelection(2) // no videos
        // With no videos, the no-data text shows and the grid is hidden.
        assertTrue(TestApp.idleUntil { main.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE })
        assertEquals(View.GONE, grid.visibility)
    }
}
