/*
 * Robolectric tests that open the full-screen pager over Status rows and press the buttons on its
 * current page. Each test first calls storage() to empty storage and install the messaging app,
 * then captures sample files into RecoverData/ with their Room rows, and builds the viewer through
 * open(). click() waits for the current page's view holder, checks that the button is visible,
 * then clicks it. Results are read back from the DAO, files on disk, started intents, toasts,
 * preference counters and the KeepingWallpaperManager shadow. The shareLink and adsCount checks
 * follow the counters step by step, so the steps inside a test must stay in their order.
 */
package com.wa.utility.statuses

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.wa.utility.R
import com.wa.utility.KeepingWallpaperManager
import com.wa.utility.TestApp
import com.wa.utility.database.Status
import com.wa.utility.statuses.StatusTestSupport.app
import com.wa.utility.statuses.StatusTestSupport.captured
import com.wa.utility.statuses.StatusTestSupport.dao
import com.wa.utility.statuses.StatusTestSupport.storage
import com.wa.utility.ui.fullImagePager.FullImagePagerActivity
import com.wa.utility.ui.video.VideoActivity
import com.wa.utility.utils.Constants
import com.wa.utility.utils.ItemType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import java.io.File

/** The full-screen viewer over captured and saved statuses (and the video it plays); its trending like is in StatusFlowTests. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [KeepingWallpaperManager::class])
class ViewerTest {
    @Test
    fun savesSharesSendsToTheMessagingAppAndPlays() {
        storage()
        val items = listOf("status_blue.png", "status_orange.png", "status_video.mp4").map { captured(it) }
        // The pager opens on items[1] because open() passes its id as ARG_SELECTED_ID, and "HOME"
        // is the tab type of rows that are not permanent.
        val viewer = open(items, items[1], "HOME")
        val pager = viewer.findViewById<ViewPager2>(R.id.vpImage)
        assertEquals(1, pager.currentItem)

        // save: the row becomes permanent, the copy stays
        click(viewer, R.id.ivDownload)
        assertEquals(viewer.getString(R.string.download_success), ShadowToast.getTextOfLatestToast())
        // The test idles until the row turns up because the permanent row may only appear once
        // queued work has run.
        assertTrue(TestApp.idleUntil { dao.getStatusPermanent(true).map { it.status_name } == listOf("status_orange.png") })
        assertTrue(File(Constants.ROOT_FILE_PATH + "status_orange.png").exists())
        assertEquals(View.GONE, page(viewer, 1)!!.findViewById<View>(R.id.ivLike).visibility) // Like is trending's alone

        // share: the chooser gets the file; the first share carries the store link
        click(viewer, R.id.ivShare)
        // The chooser wraps the real send intent in EXTRA_INTENT, so that intent is unwrapped
        // before its action, stream and text are checked.
        val send = shadowOf(viewer).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("/RecoverData/status_orange.png"))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Shared via: "))
        assertEquals(1, viewer.pref.shareLink)

        // to the messaging app directly; the second share has no link
        click(viewer, R.id.ivWhatsApp)
        val direct = shadowOf(viewer).nextStartedActivity
        assertEquals("com.whatsapp", direct.`package`)
        // The direct intent's stream is compared whole against the file path, while the chooser's
        // stream was only matched by its ending.
        assertEquals(Constants.ROOT_FILE_PATH + "status_orange.png", direct.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        assertNull(direct.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(2, viewer.pref.shareLink)

        // a video page plays in VideoActivity: its player gets the file
        pager.setCurrentItem(2, false)
        click(viewer, R.id.ivPlay)
        val play = shadowOf(viewer).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, play.component?.className)
        // Robolectric only records the started intent and does not launch it, so the test feeds
        // the intent to a new VideoActivity itself.
        val video = Robolectric.buildActivity(VideoActivity::class.java, play).setup().get()
        val player = shadowOf(video.findViewById<FrameLayout>(R.id.video_view).getChildAt(0) as VideoView)
        assertEquals(Constants.ROOT_FILE_PATH + "status_video.mp4", player.videoPath)
        // START means start() was called on the player after its path was set.
        assertEquals(ShadowVideoView.START, player.currentVideoState)
    }

    @Test
    fun savedItemSetsTheWallpaperAndIsUnsaved() {
        storage()
        // The shadow's bitmap is static, so it is cleared first; otherwise a bitmap left by an
        // earlier test could satisfy the width check.
        KeepingWallpaperManager.bitmap = null
        // Both rows are permanent and the type is "DOWNLOAD", the case in which click() finds the
        // wallpaper and delete buttons visible.
        val items = listOf("status_blue.png", "status_orange.png").map { captured(it, permanent = true) }
        val viewer = open(items, items[0], "DOWNLOAD")

        click(viewer, R.id.ivSetUs)
        TestApp.confirmDialog()
        // Only widths are compared, between the decoded file and the bitmap the shadow kept; the
        // latter is null if no wallpaper was set.
        assertEquals(BitmapFactory.decodeFile(Constants.ROOT_FILE_PATH + "status_blue.png").width,
            KeepingWallpaperManager.bitmap?.width)

        click(viewer, R.id.ivDelete)
        TestApp.confirmDialog()
        // The first delete unsaves blue, the page that is shown, and orange stays permanent.
        assertEquals(listOf("status_orange.png"), dao.getStatusPermanent(true).map { it.status_name })
        assertEquals(2, dao.getStatusTempCount()) // unsaved: the row and its copy stay on the home tab
        assertTrue(File(Constants.ROOT_FILE_PATH + "status_blue.png").exists())
        click(viewer, R.id.ivDelete)
        TestApp.confirmDialog()
        assertTrue(dao.getStatusPermanent(true).isEmpty())
        assertTrue(viewer.isFinishing) // nothing left to show
    }

    @Test
    fun fullScreenAdCounterRunsToFsAfterStatusThenResets() {
        storage()
        val items = (1..3).map { captured("s$it.png") }
        // With fs_after_status at 2, the counter reaches the limit on the second page shown, as
        // traced in the steps below.
        app.appPreferencesHelper.setSettingsData(hashMapOf("fs_after_status" to "2"))
        val viewer = open(items, items[0], "HOME")
        val pager = viewer.findViewById<ViewPager2>(R.id.vpImage)
        // The first page is counted only once it has been shown, so the test idles for it.
        assertTrue(TestApp.idleUntil { viewer.pref.adsCount == 1 }) // the first page shown counts
        pager.setCurrentItem(1, false)
        assertEquals(2, viewer.pref.adsCount) // reaches fs_after_status: the ad is asked for (none loads)
        pager.setCurrentItem(2, false)
        assertEquals(0, viewer.pref.adsCount) // past it: asked again and reset
    }

    private fun open(items: List<Status>, selected: Status, type: String): FullImagePagerActivity {
        val data = ArrayList(items + Status(type = ItemType.AD.ordinal)) // lists come with their ad cells
        val intent = Intent(app, FullImagePagerActivity::class.java).putExtra(Constants.STATUS_DATA, data)
            .putExtra(Constants.ARG_SELECTED_ID, selected.id).putExtra(Constants.ARG_TYPE, type)
        // setup() runs create, start and resume, so the pager is laid out before the tests look
        // for pages.
        return Robolectric.buildActivity(FullImagePagerActivity::class.java, intent).setup().get()
    }

    /**
     * ViewPager2 keeps its pages in an inner RecyclerView, its first child; the result is null
     * until the holder at that position is bound.
     */
    private fun page(viewer: FullImagePagerActivity, pos: Int): View? =
        (viewer.findViewById<ViewPager2>(R.id.vpImage).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pos)?.itemView

    private fun click(viewer: FullImagePagerActivity, id: Int) {
        val current = viewer.findViewById<ViewPager2>(R.id.vpImage).currentItem
        // If the page is still unbound after this wait, the !! on the next line fails the test.
        TestApp.idleUntil { page(viewer, current) != null }
        val view = page(viewer, current)!!.findViewById<View>(id)
        // performClick runs the listener even on a hidden view, so visibility is checked first; a
        // button hidden on this tab fails here.
        assertEquals(View.VISIBLE, view.visibility)
        view.performClick()
    }

}
