/*
 * Drives the saved tab of MainActivity, reached through the bottom navigation's download item.
 * Rows captured with permanent = true are listed in rvImageStatus, filtered to videos, opened in
 * FullImagePagerActivity with type DOWNLOAD, and shared and deleted from a cell's menu. The row
 * captured without the permanent flag proves the tab leaves it out while the database keeps it.
 * The tab is then reopened in a second MainActivity with the install pref off. The grid is looked
 * up through a lambda each time, because the tab's view exists only after the navigation switch
 * and may be null before that.
 */
package com.wa.utility.statuses

import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.wa.utility.R
import com.wa.utility.TestApp
import com.wa.utility.statuses.StatusTestSupport.app
import com.wa.utility.statuses.StatusTestSupport.captured
import com.wa.utility.statuses.StatusTestSupport.cell
import com.wa.utility.statuses.StatusTestSupport.dao
import com.wa.utility.statuses.StatusTestSupport.menu
import com.wa.utility.statuses.StatusTestSupport.shown
import com.wa.utility.statuses.StatusTestSupport.storage
import com.wa.utility.ui.fullImagePager.FullImagePagerActivity
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The saved tab lists the permanently saved statuses; filter, viewer, item menu. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SavedTabTest {
    @Test
    fun listsSavedStatusesFiltersOpensAndDeletesFromTheMenu() {
        storage()
        captured("status_blue.png", permanent = true)
        captured("status_orange.png") // captured, not saved
        val video = captured("status_video.mp4", permanent = true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.navigation_download
        val grid = { main.findViewById<RecyclerView>(R.id.rvImageStatus) }
        // Waits both for the tab to exist and for the list to hold the two saved names plus an ad;
        // the list is sorted because the row order is not asserted.
        assertTrue(TestApp.idleUntil { grid() != null && shown(grid()).sorted() == listOf("ad", "status_blue.png", "status_video.mp4") })

        main.findViewById<Spinner>(R.id.spinnerFilter).setSelection(2) // videos
        assertTrue(TestApp.idleUntil { shown(grid()) == listOf("status_video.mp4", "ad") })

        cell(grid(), 0).findViewById<View>(R.id.viewStatusImage).performClick()
        val viewer = shadowOf(main).nextStartedActivity
        assertEquals(FullImagePagerActivity::class.java.name, viewer.component?.className)
        assertEquals("DOWNLOAD", viewer.getStringExtra(Constants.ARG_TYPE))
        // The expected id is the one captured returned for the video row.
        assertEquals(video.id, viewer.getIntExtra(Constants.ARG_SELECTED_ID, -1))

        menu(grid(), 0, R.id.tvShareMenu)
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video/*", send.type)

        menu(grid(), 0, R.id.tvDeleteMenu)
        // Delete acts only after OK is tapped on the confirm dialog.
        TestApp.confirmDialog()
        assertEquals(listOf("ad"), shown(grid()))
        assertEquals(listOf("status_blue.png"), dao.getStatusPermanent(true).map { it.status_name })
        // The deleted video's row is among the 3, so deleting from this tab leaves the captured
        // row in place.
        assertEquals(3, dao.getStatusTempCount()) // unsaved, still captured

        // Without the messaging app the tab says so, though a saved status is still stored
        app.appPreferencesHelper.install = false
        val without = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        without.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.navigation_download
        assertTrue(TestApp.idleUntil { without.findViewById<TextView>(R.id.tvNoData)?.text == app.getString(R.string.install_whatsapp) })
        // Pumps the looper another 500 ms with a never-true condition, so the new activity's
        // pending work runs before the test ends.
        TestApp.idleUntil(500) { false }
    }
}
