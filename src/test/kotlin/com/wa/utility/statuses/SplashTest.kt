/*
 * Runs SplashActivity against TestApp's API server, or against a second server with edited
 * settings, and checks its work before MainActivity. That work is resetting the daily share count
 * when the stored date is not today, storing the settings as a name-to-value map, and choosing an
 * ad type from ads_show_ratio. Next it shows an update dialog when app_version is newer than the
 * build, and then asks for storage with request code 1. grantStorage completes that ask and
 * returns the MainActivity intent. withSettings changes the api.base.url property only for the
 * length of its block and restores it in finally, so later tests reach the shared server again.
 */
package com.wa.utility.statuses

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.wa.utility.R
import com.wa.utility.TestApp
import com.wa.utility.statuses.StatusTestSupport.app
import com.wa.utility.stubs.server.ApiServer
import com.wa.utility.ui.home.HomeFragment
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The splash screen's work, then MainActivity on its home tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SplashTest {
    /**
     * Same yyyy-MM-dd form as the dates the tests write, so equality with getTodayDate shows the
     * splash stored today's date.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    @Test
    fun newDayResetsSharesStoresSettingsAsksStorageAndNotesTheMessagingApp() {
        TestApp.prepare()
        // Registers a package named com.whatsapp, so pref.install ends up true; the second test
        // leaves it out and expects false.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val pref = app.appPreferencesHelper
        // A past date makes this launch a new day, so shareLink 7 must drop to 0.
        pref.setTodayDate("2000-01-01")
        pref.shareLink = 7
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Checked right after setup without idling, so the reset happens while the activity is
        // created.
        assertEquals(0, pref.shareLink)
        assertEquals(today, pref.getTodayDate())

        // The permission ask follows the settings answer, so its appearance marks that the
        // settings were stored.
        assertTrue(TestApp.idleUntil { shadowOf(splash).lastRequestedPermission != null })
        assertEquals(mapOf("app_version" to "1.0", "is_force_update" to "0", "ads_show_ratio" to "5,5",
            "fs_after_status" to "10", "admob" to "1", "facebook" to "1"), pref.getSettingsData())
        // With a ratio of 5,5 either network may be picked, so only membership in the set is
        // checked.
        assertTrue(pref.getShowAdType() in setOf("FB", "AD_MOB"))
        assertNull(ShadowDialog.getLatestDialog()) // 1.0 is not newer than the build
        val next = grantStorage(splash)
        assertTrue(pref.install)
        // After the grant, the RecoverData folder exists in external storage.
        assertTrue(File(Environment.getExternalStorageDirectory(), "RecoverData").isDirectory)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        TestApp.idleUntil(500) { false }
        assertEquals(R.id.navigation_home, main.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId)
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertTrue(host.childFragmentManager.primaryNavigationFragment is HomeFragment)
    }

    @Test
    fun newerVersionOffersAnOptionalUpdateAndZeroRatioTurnsAdsOff() {
        TestApp.prepare()
        val pref = app.appPreferencesHelper
        pref.setTodayDate(today)
        pref.shareLink = 3
        // A ratio of 0,0 gives neither network a share, and the expected ad type is NONE.
        withSettings("app_version" to "2.0", "ads_show_ratio" to "0,0") {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            assertTrue(TestApp.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
            assertEquals(3, pref.shareLink) // same day: kept
            assertEquals("NONE", pref.getShowAdType())
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.findViewById<TextView>(R.id.tvUpdateDesc).text.contains("2.0"))
            // No storage ask is made while the update dialog is up.
            assertNull(shadowOf(splash).lastRequestedPermission)

            // Update opens the store; back from it, the settings are read again and the dialog returns
            dialog.findViewById<View>(R.id.tvOk).performClick()
            val store = shadowOf(splash).nextStartedActivityForResult
            assertEquals(Intent.ACTION_VIEW, store.intent.action)
            assertEquals("https://play.google.com/store/apps/details?id=com.wa.utility", store.intent.dataString)
            // RESULT_CANCELED models coming back from the store without updating. The new dialog
            // must be a different instance from the old one, hence the identity check.
            shadowOf(splash).receiveResult(store.intent, Activity.RESULT_CANCELED, null)
            assertTrue(TestApp.idleUntil { ShadowDialog.getLatestDialog().let { it !== dialog && it.isShowing } })

            // Later goes on to the storage permission
            val later = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCancel)
            // An optional update shows the Later button.
            assertEquals(View.VISIBLE, later.visibility)
            later.performClick()
            grantStorage(splash)
            assertFalse(pref.install) // the messaging app is not installed
        }
    }

    @Test
    fun forcedUpdateCannotBeSkipped() {
        TestApp.prepare()
        withSettings("app_version" to "1.10", "is_force_update" to "1") { // 1.10 is newer than 1.4
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            assertTrue(TestApp.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
            val dialog = ShadowDialog.getLatestDialog()
            // With is_force_update set to 1, the dialog hides Later.
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.tvCancel).visibility)
            // Back on the forced dialog finishes the splash instead of moving on, so no storage
            // ask follows.
            dialog.onBackPressed()
            assertTrue(TestApp.idleUntil { splash.isFinishing })
            assertNull(shadowOf(splash).lastRequestedPermission)
        }
    }

    /** No settings to store, from an empty list or a failed call, still go on to the storage ask; an interrupted ask closes. */
    @Test
    fun noSettingsStillAskForStorageAndAnInterruptedAskCloses() {
        TestApp.prepare()
        var splash: SplashActivity? = null
        // The first pair is a successful empty settings list. The second is an HTTP 500 with no
        // body, which answering sends with no content length. Each pass builds a fresh splash, and
        // the variable keeps the last one.
        for ((code, body) in listOf(200 to """{"status":true,"message":"","data":[]}""", 500 to "")) {
            TestApp.answering(code, body) {
                splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
                assertTrue(TestApp.idleUntil { shadowOf(splash!!).lastRequestedPermission != null })
            }
        }
        // Empty permission and result arrays model an ask the system cut off; the splash must
        // finish.
        splash!!.onRequestPermissionsResult(1, arrayOf(), IntArray(0))
        assertTrue(splash!!.isFinishing)
    }

    /** Grants the storage permission asked for; returns the intent that opens MainActivity. */
    private fun grantStorage(splash: SplashActivity): Intent {
        assertTrue(TestApp.idleUntil { shadowOf(splash).lastRequestedPermission != null })
        val ask = shadowOf(splash).lastRequestedPermission
        assertEquals(1, ask.requestCode)
        assertTrue(Manifest.permission.READ_EXTERNAL_STORAGE in ask.requestedPermissions)
        // Grants every permission in the request, not only read storage, under request code 1.
        splash.onRequestPermissionsResult(1, ask.requestedPermissions,
            IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        var next: Intent? = null
        // TestApp.next returns the started intent only when it targets MainActivity; the
        // assignment inside the condition keeps that intent for the return.
        assertTrue(TestApp.idleUntil { next = TestApp.next(splash, MainActivity::class.java); next != null })
        return next!!
    }

    /** Runs [block] against a second API stand-in whose settings carry [values]. */
    private fun withSettings(vararg values: Pair<String, String>, block: () -> Unit) {
        // Reads the shared api-data.json relative to the working directory and overwrites only
        // settings whose name appears in values; names absent from the file are not added.
        val data = Gson().fromJson(File("../stubs/server/api-data.json").readText(), JsonObject::class.java)
        data.getAsJsonArray("settings").map { it.asJsonObject }.forEach { s ->
            values.toMap()[s["name"].asString]?.let { s.addProperty("value", it) }
        }
        // The edited data goes to a temp file, so the shared file stays untouched; the temp file
        // is deleted in finally.
        val file = File.createTempFile("api-data", ".json").apply { writeText(data.toString()) }
        val server = ApiServer(file).apply { start() }
        System.setProperty("api.base.url", server.baseUrl)
        try {
            block()
        } finally {
            System.setProperty("api.base.url", TestApp.server.baseUrl)
            server.stop()
            file.delete()
        }
    }
}
