/*
 * Runs status flows end to end under Robolectric against the running ApiServer: uploading to
 * trending; viewing, liking, sharing, copying and reporting a status; category preferences; the
 * messaging-app media tab; own statuses; and paging with ads. The top-level helpers serve all five
 * test classes. fresh resets TestApp and the static upload state in Constants, and seed uploads
 * through the app's RequestInterface as the signed-in user. tab, row and sheet wait for
 * navigation, layout or the category sheet, while chooser and noChooser drain started activities.
 * A test calls fresh and TestApp.login before seed, because seed sends as whoever is signed in.
 */
package com.wa.utility

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.wa.utility.data.network.RequestInterface
import com.wa.utility.database.GetAllStatus
import com.wa.utility.stubs.server.ApiServer
import com.wa.utility.ui.fullImagePager.FullImagePagerActivity
import com.wa.utility.ui.home.HomeFragment
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.ui.mystatus.AdapterMyStatus
import com.wa.utility.ui.mystatus.CategoryDataFragment
import com.wa.utility.ui.mystatus.MyStatusActivity
import com.wa.utility.ui.trending.TrendingFragment
import com.wa.utility.ui.video.VideoActivity
import com.wa.utility.ui.whatsapp.WhatsAppAdapter
import com.wa.utility.ui.whatsapp.WhatsAppFragment
import com.wa.utility.utils.Constants
import com.wa.utility.utils.FragmentType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

// Trending, upload, category preferences, messaging-app media, own statuses, and the
// rules they rest on (paging, ads by adsGap, the upload sheet's limits).

private val samples = File("../stubs/samples")

/**
 * A getter, because Robolectric creates a new application for each test.
 */
private val app get() = RuntimeEnvironment.getApplication() as WhatsApp

private fun str(id: Int) = app.getString(id)

/** Constants' upload state is static too: a test starts with none. */
private fun fresh() {
    TestApp.prepare()
    // These static values outlive a test, so without the reset a pending upload or chosen ids
    // could leak into the next one.
    Constants.ISUPLOAD = false
    Constants.ADDIDLISTUNIQUE.clear()
    Constants.ADDSUBCATIDLISTUNIQUE.clear()
}

/**
 * Creates dir, then copies the sample into it under the name given, overwriting any earlier copy.
 * For example, sample("status_blue.png", path, "IMG-1.png") yields path/IMG-1.png.
 */
private fun sample(name: String, dir: String, named: String = name): File =
    File(dir, named).also { File(dir).mkdirs(); File(samples, name).copyTo(it, true) }

/** Uploads a status as the logged-in user through the app's own AddStatus call; returns its id. */
private fun seed(name: String, cats: String = "1", subs: String = ""): Int {
    // The form fields are keyed by the app's own parameter-name strings. cats defaults to "1" and
    // subs to empty.
    val text = "text/plain".toMediaTypeOrNull()
    val file = File(samples, name)
    val fields = hashMapOf(str(R.string.param_type) to "image".toRequestBody(text),
        str(R.string.param_category_id) to cats.toRequestBody(text), str(R.string.param_subcategory_id) to subs.toRequestBody(text))
    val image = MultipartBody.Part.createFormData(str(R.string.param_image), file.name, file.asRequestBody(null))
    // blockingFirst waits for the response. Its data is read as a map and "id" converted to Int; a
    // reply without it throws here.
    return ((RequestInterface.create().uploadStatus(fields, image).blockingFirst().data as Map<*, *>)["id"] as Number).toInt()
}

private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * Selects the bottom-navigation item, then waits until the host's primary fragment is a T with a
 * view. check fails the test if it never gets there.
 */
private inline fun <reified T : Fragment> tab(main: MainActivity, item: Int): T {
    main.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = item
    val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    var f: Fragment? = null
    check(TestApp.idleUntil { f = host.childFragmentManager.primaryNavigationFragment; f is T && f?.view != null })
    return f as T
}

/** The row at pos once its list has laid it out. */
private fun row(rv: RecyclerView, pos: Int): View {
    // A RecyclerView has no holder for positions it has not laid out, so it scrolls there first.
    rv.scrollToPosition(pos)
    check(TestApp.idleUntil { rv.findViewHolderForAdapterPosition(pos) != null }) { "row $pos not laid out" }
    return rv.findViewHolderForAdapterPosition(pos)!!.itemView
}

/**
 * performClick returns false when the view has no click listener, so check fails on a view that
 * does nothing.
 */
private fun click(v: View, id: Int) = check(v.findViewById<View>(id).performClick())

/**
 * Calls the latest popup menu's listener directly with the item found by id, as a tap on that item
 * would.
 */
private fun menu(id: Int) = ShadowPopupMenu.getLatestPopupMenu().let {
    shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(id))
}

/** The next chooser the activity started, skipping other starts. */
private fun chooser(a: Activity): ShadowActivity.IntentForResult {
    var r: ShadowActivity.IntentForResult? = null
    check(TestApp.idleUntil {
        // generateSequence pulls started-for-result entries until none are left. Entries before
        // the first chooser are consumed and dropped.
        r = generateSequence { shadowOf(a).nextStartedActivityForResult }.firstOrNull { it.intent.action == Intent.ACTION_CHOOSER }
        r != null
    }) { "no chooser" }
    return r!!
}

/**
 * Drains every remaining started-for-result entry and is true only if none is a chooser.
 */
private fun noChooser(a: Activity) =
    generateSequence { shadowOf(a).nextStartedActivityForResult }.none { it.intent.action == Intent.ACTION_CHOOSER }

private fun sent(chooser: Intent): Intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!

/**
 * Returns the adapter's items, ad rows included, so an adapter position indexes this list
 * directly.
 */
private fun statuses(f: TrendingFragment): ArrayList<GetAllStatus> =
    (f.requireView().findViewById<RecyclerView>(R.id.rvTrending).adapter as AdapterMyStatus).getAll()

private fun sheet(main: MainActivity): View {
    var f: CategoryDataFragment? = null
    // The sheet is shown through the activity's own fragment manager, so the test waits for an
    // added CategoryDataFragment with a view.
    check(TestApp.idleUntil { f = main.supportFragmentManager.fragments.filterIsInstance<CategoryDataFragment>().firstOrNull { it.isAdded }; f?.view != null })
    return f!!.requireView()
}

private fun category(sheet: View, pos: Int) = row(sheet.findViewById(R.id.rvCategory), pos)

private fun tapCategory(sheet: View, pos: Int) = click(category(sheet, pos), R.id.tvCatName)

/**
 * Subcategories are a list nested inside the category row at cat; this taps row pos of it.
 */
private fun tapSub(sheet: View, cat: Int, pos: Int) = click(row(category(sheet, cat).findViewById(R.id.rvSubCategory), pos), R.id.tvSubCatName)

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadStatusTest {
    /** Upload: Login -> GetAllStatus -> AddStatus -> GetAllStatus shows it; the sheet's limits. */
    @Test
    fun uploadedStatusShowsInTrending() {
        fresh()
        // The signed-in user's id, compared later with the uploaded status's owner.
        val me = TestApp.login("g-upload").pref.loginData!!.user_id
        val main = main()
        val trending = tab<TrendingFragment>(main, R.id.navigation_trending)
        val noData = trending.requireView().findViewById<View>(R.id.tvNoData)
        // Waits for either outcome, because this user's trending list may be empty.
        assertTrue(TestApp.idleUntil { statuses(trending).isNotEmpty() || noData.visibility == View.VISIBLE })
        val before = statuses(trending).map { it.id }

        click(trending.requireView(), R.id.ivUploadStatus)
        // The upload button opens a chooser for picking a file. The result hands back a file URI
        // for the picked image, and tvNext on the preview dialog opens the category sheet.
        val pick = chooser(main)
        val file = sample("status_orange.png", app.cacheDir.path, "picked.png")
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        click(ShadowDialog.getLatestDialog().window!!.decorView, R.id.tvNext)

        val sheet = sheet(main)
        click(sheet, R.id.tvSave)
        // With no category the save is refused. After three taps it is refused for choosing more
        // than two. Tapping position 2 again removes it, leaving categories 0 and 1 plus
        // subcategory 0 of category 0.
        assertEquals(str(R.string.select_at_list_one_category), TestApp.dialogMessage())
        (0..2).forEach { tapCategory(sheet, it) }
        click(sheet, R.id.tvSave)
        assertEquals(str(R.string.select_max_two_category), TestApp.dialogMessage())
        tapCategory(sheet, 2)
        tapSub(sheet, 0, 0)
        click(sheet, R.id.tvSave)
        assertTrue(TestApp.idleUntil { TestApp.dialogMessage() == str(R.string.upload_success) })

        // Leaving and coming back gives a new TrendingFragment that loads again. The new status
        // comes first.
        tab<HomeFragment>(main, R.id.navigation_home)
        val again = tab<TrendingFragment>(main, R.id.navigation_trending)
        assertTrue(TestApp.idleUntil { statuses(again).isNotEmpty() })
        val mine = statuses(again).first()
        assertTrue(mine.id !in before)
        assertEquals(me, mine.user_id)
        // The thumbnail path ends with the picked file's name, so the upload carried that name.
        assertTrue(mine.thumbImage.endsWith("picked.png"))
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrendingTest {
    /** The paged list opens the viewer, a like and an un-like there reach the list, share, upload a copy, report. */
    @Test
    fun trendingViewLikeShareCopyReport() {
        fresh()
        TestApp.login("g-trend")
        // Seeded before MainActivity opens, so trending's first load includes it.
        val id = seed("status_blue.png")
        val bytes = File(samples, "status_blue.png").readBytes()
        val main = main()
        val trending = tab<TrendingFragment>(main, R.id.navigation_trending)
        val rv = trending.requireView().findViewById<RecyclerView>(R.id.rvTrending)
        assertTrue(TestApp.idleUntil { statuses(trending).any { it.id == id } })
        // Serves both as the list row position and as the index into statuses.
        val pos = statuses(trending).indexOfFirst { it.id == id }

        click(row(rv, pos), R.id.viewStatusImage)
        val open = TestApp.next(main, FullImagePagerActivity::class.java)!!
        assertEquals(id, open.getIntExtra(Constants.ARG_SELECTED_ID, 0))
        assertEquals(FragmentType.TRENDING.name, open.getStringExtra(Constants.ARG_TYPE))
        val viewer = Robolectric.buildActivity(FullImagePagerActivity::class.java, open).setup().get()
        val pager = viewer.findViewById<ViewPager2>(R.id.vpImage)
        // Child 0 of a ViewPager2 is its inner RecyclerView. A like in the viewer must reach the
        // trending list's item.
        click(row(pager.getChildAt(0) as RecyclerView, pager.currentItem), R.id.ivLike)
        assertTrue(TestApp.idleUntil { statuses(trending)[pos].is_like == 1 })
        click(row(pager.getChildAt(0) as RecyclerView, pager.currentItem), R.id.ivLike) // toggles back
        assertTrue(TestApp.idleUntil { statuses(trending)[pos].is_like == 0 })

        click(row(rv, pos), R.id.ivMore)
        menu(R.id.tvShareMenu)
        // Sharing first downloads the image to trending.download with the same bytes. That file is
        // deleted once the chooser's result arrives.
        val share = chooser(main)
        assertNotNull(sent(share.intent).getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertArrayEquals(bytes, trending.download.readBytes())
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK, null)
        assertFalse(trending.download.exists())

        click(row(rv, pos), R.id.ivMore)
        // Uploading a copy writes the image to Constants.DOWNLOADFILE and shows the preview
        // dialog; category 3 then suffices to save.
        menu(R.id.tvUploadMenu)
        assertTrue(TestApp.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvNext) != null })
        assertArrayEquals(bytes, Constants.DOWNLOADFILE.readBytes())
        click(ShadowDialog.getLatestDialog().window!!.decorView, R.id.tvNext)
        val sheet = sheet(main)
        tapCategory(sheet, 3)
        click(sheet, R.id.tvSave)
        assertTrue(TestApp.idleUntil { TestApp.dialogMessage() == str(R.string.upload_success) })

        click(row(rv, pos), R.id.ivMore)
        menu(R.id.tvReportMenu)
        // A choice is made and then cancelled. The reopened sheet starts with no choice, so Save
        // gives select_report.
        val cancelled = ShadowDialog.getLatestDialog() as BottomSheetDialog
        click(row(cancelled.findViewById(R.id.rvReport)!!, 0), R.id.tvReportBottomSheet)
        cancelled.findViewById<View>(R.id.tvCancel)!!.performClick()
        click(row(rv, pos), R.id.ivMore)
        menu(R.id.tvReportMenu)
        val report = ShadowDialog.getLatestDialog() as BottomSheetDialog
        report.findViewById<View>(R.id.tvSave)!!.performClick() // the choice made before Cancel is gone
        assertEquals(str(R.string.select_report), TestApp.dialogMessage())
        click(row(report.findViewById(R.id.rvReport)!!, 1), R.id.tvReportBottomSheet)
        report.findViewById<EditText>(R.id.etReport)!!.setText("offensive")
        report.findViewById<View>(R.id.tvSave)!!.performClick()
        assertEquals(str(R.string.report_send), TestApp.dialogMessage())
        // The server must have recorded the status id, the chosen option and the typed text.
        assertTrue(TestApp.idleUntil { reports().any { it["statusId"] == id && it["answer_option"] == "Hate Speech" && it["answer_text"] == "offensive" } })

        // Once the status is gone from the server, a share from the list or the viewer says so and sends nothing
        RequestInterface.create().deleteStatus(hashMapOf(str(R.string.param_statusId) to id)).blockingFirst()
        click(row(rv, pos), R.id.ivMore)
        menu(R.id.tvShareMenu)
        assertTrue(TestApp.idleUntil { TestApp.dialogMessage() == str(R.string.something_wrong) })
        assertTrue(noChooser(main))
        click(row(pager.getChildAt(0) as RecyclerView, pager.currentItem), R.id.ivShare)
        assertTrue(TestApp.idleUntil { viewer.commonConfirmDialog?.dialog?.isShowing == true })
        assertEquals(str(R.string.something_wrong), TestApp.dialogMessage())
        assertTrue(noChooser(viewer))
    }

    /**
     * Reads ApiServer's private reports field from TestApp.server by reflection.
     */
    @Suppress("UNCHECKED_CAST")
    private fun reports() = ApiServer::class.java.getDeclaredField("reports").apply { isAccessible = true }
        .get(TestApp.server) as List<Map<String, Any>>
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CategoryPrefsTest {
    /** The sheet stores the choice in prefs, sends AddUserSubCategory, and trending reloads filtered by it. */
    @Test
    fun categoryChoiceIsStoredSentAndFiltersTrending() {
        fresh()
        // A server of its own: the "no status" screen that offers the sheet needs an empty one.
        val own = ApiServer(File("../stubs/server/api-data.json")).apply { start() }
        val shared = System.getProperty("api.base.url")
        try {
            System.setProperty("api.base.url", own.baseUrl)
            val pref = TestApp.login("g-cat").pref
            val main = main()
            val trending = tab<TrendingFragment>(main, R.id.navigation_trending)
            val noData = trending.requireView().findViewById<View>(R.id.tvNoData)
            assertTrue(TestApp.idleUntil { noData.visibility == View.VISIBLE })
            noData.performClick()
            val sheet = sheet(main)
            // Seeded after the sheet opened, so the first, empty load stays as it was. One status
            // goes to category 4, subcategory 11; the other to category 3, subcategory 7.
            val memes = seed("status_blue.png", "4", "11")
            val quote = seed("status_orange.png", "3", "7")
            // Category position 3 and its subcategory position 1 are stored as "4" and "11", as
            // the asserts below show.
            tapCategory(sheet, 3)
            tapSub(sheet, 3, 1)
            click(sheet, R.id.tvSave)
            assertEquals("4", pref.categoryId)
            assertEquals("11", pref.subCategoryId)

            val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            var reloaded: TrendingFragment? = null
            // Saving replaces the trending fragment. The test waits for a different instance with
            // a view whose list holds the matching status; the absence of the other one shows the
            // filter.
            assertTrue(TestApp.idleUntil {
                reloaded = host.childFragmentManager.primaryNavigationFragment as? TrendingFragment
                reloaded !== trending && reloaded?.view != null && statuses(reloaded!!).any { it.id == memes }
            })
            assertTrue(statuses(reloaded!!).none { it.id == quote })
        } finally {
            System.setProperty("api.base.url", shared)
            own.stop()
        }
    }
}

/**
 * The KeepingWallpaperManager shadow exposes bitmap, which is checked after the wallpaper step.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [KeepingWallpaperManager::class])
class WhatsAppMediaTest {
    /** Received and sent media, the dialog pager's share/share-to-app/wallpaper/close, the grid menu. */
    @Test
    fun mediaTabListsSharesAndUploads() {
        fresh()
        TestApp.login("g-media")
        // Installs the messaging app's package and sets the install preference so the tab treats
        // the app as present.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        app.appPreferencesHelper.install = true
        // One image and one video in the received folders and one image in the sent folder.
        val image = sample("status_blue.png", Constants.WHATSAPP_IMAGE_PATH, "IMG-1.png").path
        val video = sample("status_video.mp4", Constants.WHATSAPP_VIDEO_PATH, "VID-1.mp4").path
        val sentImage = sample("status_orange.png", Constants.WHATSAPP_IMAGE_PATH_SENT, "IMG-2.png").path
        val main = main()
        val media = tab<WhatsAppFragment>(main, R.id.navigation_whatsapp)
        val rv = media.requireView().findViewById<RecyclerView>(R.id.rvViewedStatus)
        val grid = rv.adapter as WhatsAppAdapter
        // The received list holds the image, the video and a last entry with an empty path. The
        // sent list holds the one sent image and the same kind of empty entry.
        assertEquals(listOf(image, video, ""), grid.getAll().map { it.status_full })
        click(media.requireView(), R.id.tvSend)
        assertEquals(listOf(sentImage, ""), grid.getAll().map { it.status_full })
        click(media.requireView(), R.id.tvReceived)

        click(row(rv, 0), R.id.viewStatusImage)
        val dialog = ShadowDialog.getLatestDialog()
        val pages = dialog.findViewById<ViewPager2>(R.id.vpImage).getChildAt(0) as RecyclerView
        // Page 1 is the video. Play starts VideoActivity with its path.
        click(row(pages, 1), R.id.ivPlay)
        assertEquals(video, TestApp.next(main, VideoActivity::class.java)!!.getStringExtra(Constants.ARG_VIDEO_PATH))
        val page = row(pages, 0)
        click(page, R.id.ivShare)
        // The shared stream must be the FileProvider URI of the image under the app's authority.
        val uri = FileProvider.getUriForFile(app, "com.wa.utility.fileprovider", File(image))
        assertEquals(uri, sent(shadowOf(main).nextStartedActivity).getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        click(page, R.id.ivWhatsApp)
        assertEquals("com.whatsapp", shadowOf(main).nextStartedActivity.`package`)
        click(page, R.id.ivSetUs)
        // Confirming the dialog sets the wallpaper.
        click(ShadowDialog.getLatestDialog().window!!.decorView, R.id.tvOk)
        assertNotNull(KeepingWallpaperManager.bitmap)
        click(page, R.id.ivBackView)
        assertFalse(dialog.isShowing)

        click(row(rv, 1), R.id.ivMore)
        menu(R.id.tvShareMenu)
        assertEquals("video/*", sent(shadowOf(main).nextStartedActivity).type)
        click(row(rv, 0), R.id.ivMore)
        menu(R.id.tvUploadMenu)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvNext))
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyStatusTest {
    /**
     * Keeps only type-0 rows, so ad rows are left out.
     */
    private fun ids(a: MyStatusActivity) = a.adapterMyStatus.getAll().filter { it.type == 0 }.map { it.id }

    /** Own statuses, newest first, open in the viewer, share, delete on the server. */
    @Test
    fun ownStatusesOpenShareDelete() {
        fresh()
        TestApp.login("g-mine")
        val old = seed("status_blue.png")
        val new = seed("status_orange.png")
        val mine = Robolectric.buildActivity(MyStatusActivity::class.java).setup().get()
        val rv = mine.findViewById<RecyclerView>(R.id.rvViewedStatus)
        // Three items: the two statuses plus one ad.
        assertTrue(TestApp.idleUntil { mine.adapterMyStatus.itemCount == 3 })
        assertEquals(listOf(new, old), ids(mine))

        click(row(rv, 0), R.id.viewStatusImage)
        val open = TestApp.next(mine, FullImagePagerActivity::class.java)!!
        assertEquals(new, open.getIntExtra(Constants.ARG_SELECTED_ID, 0))
        assertEquals(FragmentType.MYSTAUS.name, open.getStringExtra(Constants.ARG_TYPE))

        click(row(rv, 0), R.id.ivMore)
        menu(R.id.tvShareMenu)
        val share = chooser(mine)
        assertNotNull(sent(share.intent).getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertArrayEquals(File(samples, "status_orange.png").readBytes(), mine.download.readBytes())
        shadowOf(mine).receiveResult(share.intent, Activity.RESULT_OK, null)
        assertFalse(mine.download.exists())

        // offline, the delete fails and the status stays listed
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        network.setActiveNetworkInfo(null)
        click(row(rv, 1), R.id.ivMore)
        menu(R.id.tvDeleteMenu)
        click(ShadowDialog.getLatestDialog().window!!.decorView, R.id.tvOk)
        TestApp.idleUntil(500) { false }
        assertEquals(listOf(new, old), ids(mine))
        network.setActiveNetworkInfo(online)

        click(row(rv, 1), R.id.ivMore)
        menu(R.id.tvDeleteMenu)
        click(ShadowDialog.getLatestDialog().window!!.decorView, R.id.tvOk)
        assertTrue(TestApp.idleUntil { ids(mine) == listOf(new) })
        // A new activity loads from the server again, so the delete is shown to have persisted.
        val again = Robolectric.buildActivity(MyStatusActivity::class.java).setup().get()
        assertTrue(TestApp.idleUntil { again.adapterMyStatus.itemCount > 0 })
        assertEquals(listOf(new), ids(again))

        // a status gone from the server cannot be shared: an error, and no chooser
        RequestInterface.create().deleteStatus(hashMapOf(str(R.string.param_statusId) to new)).blockingFirst()
        click(row(again.findViewById(R.id.rvViewedStatus), 0), R.id.ivMore)
        menu(R.id.tvShareMenu)
        assertTrue(TestApp.idleUntil { again.commonConfirmDialog?.dialog?.isShowing == true })
        assertEquals(str(R.string.something_wrong), TestApp.dialogMessage())
        assertTrue(noChooser(again))
    }

    /** utils.Pagination asks for page 1 only once the list nears its end; each page gets its ads by adsGap. */
    @Test
    fun nextPageNearTheEndWithAdsByAdsGap() {
        fresh()
        TestApp.login("g-pages")
        // Sixteen uploads, reversed so the list matches newest-first order.
        val seeded = (1..16).map { seed("status_blue.png") }.reversed()
        val mine = Robolectric.buildActivity(MyStatusActivity::class.java).setup().get()
        val rv = mine.findViewById<RecyclerView>(R.id.rvViewedStatus)
        // The first page is 15 statuses plus one ad. After a second of idling the count is still
        // 16, so page 1 is not fetched before the list is scrolled.
        assertTrue(TestApp.idleUntil { mine.adapterMyStatus.itemCount == 16 })
        TestApp.idleUntil(1000) { false }
        assertEquals(16, mine.adapterMyStatus.itemCount)
        // 15 statuses: the ad goes in at index adsGap - 1
        assertEquals(List(9) { 0 } + 1 + List(6) { 0 }, mine.adapterMyStatus.getAll().map { it.type })
        assertEquals(seeded.take(15), ids(mine))

        rv.scrollToPosition(15)
        // Scrolling to the last position fetches page 1: one status plus its ad, 18 in all.
        assertTrue(TestApp.idleUntil { mine.adapterMyStatus.itemCount == 18 })
        assertEquals(seeded, ids(mine))
        // a page shorter than adsGap gets one ad at its end
        assertEquals(1, mine.adapterMyStatus.getAll().last().type)
    }
}
