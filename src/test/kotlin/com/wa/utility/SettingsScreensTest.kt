/*
 * Checks the settings tab and the screens it opens under Robolectric. The first test shows the tab
 * inside MainActivity's navigation host, clicks each entry and reads the intent the click started
 * from the activity's shadow. The second test fills the status store through captured and checks
 * DeleteStorageActivity, first with nothing saved and then with two saved statuses. The third test
 * opens SettingActivity and AdsActivity directly. Every test calls TestApp.prepare first, and dao
 * reaches the database through AppGlobal only when read.
 */
package com.wa.utility

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.wa.utility.statuses.StatusTestSupport.captured
import com.wa.utility.ui.about.AboutActivity
import com.wa.utility.ui.ads.AdsActivity
import com.wa.utility.ui.deletestorage.DeleteStorageActivity
import com.wa.utility.ui.faq.FAQActivity
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.ui.setting.SettingActivity
import com.wa.utility.ui.setting.SettingFragment
import com.wa.utility.utils.AppGlobal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The settings tab, the storage cleaner, and the two screens that only need to open. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreensTest {
    /**
     * A getter, so each use resolves the database after TestApp.prepare has run rather than when
     * the test object is built.
     */
    private val dao get() = AppGlobal.recoverDataBase.recoverDao()

    /** Share (chooser), rate (view intent), About, FAQ and Delete storage from the settings tab. */
    @Test
    fun settingsTabEntries() {
        TestApp.prepare()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.navigation_settings).performClick()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Once SettingFragment is the host's primary fragment, its views sit in main's hierarchy,
        // so main.findViewById finds them.
        assertTrue(TestApp.idleUntil { host.childFragmentManager.primaryNavigationFragment is SettingFragment })
        // Share text and rate URI must both carry this store link for the app's package.
        val link = "https://play.google.com/store/apps/details?id=com.wa.utility"
        // Each call consumes one started intent, so the reads follow the order of the clicks.
        fun click(id: Int): Intent {
            main.findViewById<View>(id).performClick()
            return shadowOf(main).nextStartedActivity
        }

        val share = click(R.id.tvShareApp)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser wraps the real ACTION_SEND intent under EXTRA_INTENT.
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT))
        val rate = click(R.id.tvRate)
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(link, rate.dataString)
        for ((id, cls) in listOf(
            R.id.tvAbout to AboutActivity::class.java, R.id.tvFaq to FAQActivity::class.java,
            R.id.tvDeleteMemory to DeleteStorageActivity::class.java
        )) {
            val intent = click(id)
            assertEquals(cls.name, intent.component?.className)
            // Each destination is also built, so a screen that fails during setup fails this test.
            Robolectric.buildActivity(cls, intent).setup()
        }
    }

    /** Delete un-saves every downloaded status; the rows stay on the home tab. */
    @Test
    fun deleteStorageClearsDownloads() {
        TestApp.prepare()
        // With nothing saved, the delete button is hidden and the description shows empty_storage.
        val empty = Robolectric.buildActivity(DeleteStorageActivity::class.java).setup().get()
        assertEquals(View.GONE, empty.findViewById<View>(R.id.tvDelete).visibility)
        assertEquals(empty.getString(R.string.empty_storage), empty.findViewById<TextView>(R.id.tvDeleteDesc).text)

        // Two statuses saved permanently, which is the case the cleaner acts on.
        captured("a.jpg", permanent = true)
        captured("b.jpg", permanent = true)

        val screen = Robolectric.buildActivity(DeleteStorageActivity::class.java).setup().get()
        val delete = screen.findViewById<TextView>(R.id.tvDelete)
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        // The button's text turning to "back" marks the delete as finished.
        assertTrue(TestApp.idleUntil { delete.text == screen.getString(R.string.back) })
        // No permanent statuses remain, yet the temp count stays 2: the rows are unmarked, not
        // removed.
        assertEquals(0, dao.getStatusPermanentCount(true))
        assertEquals(2, dao.getStatusTempCount())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvCancel).visibility)
        // A second tap on the same button, now labelled back, finishes the activity.
        delete.performClick()
        assertTrue(screen.isFinishing)
    }

    /** SettingActivity and AdsActivity are registered and open; the settings toggle; the ad answers no fill. */
    @Test
    fun settingAndAdsScreensOpen() {
        TestApp.prepare()
        val app = RuntimeEnvironment.getApplication()
        for (cls in listOf(SettingActivity::class.java, AdsActivity::class.java)) {
            // getActivityInfo throws when the activity is not declared, so this loop fails for an
            // unregistered screen.
            app.packageManager.getActivityInfo(ComponentName(app, cls), 0)
        }
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.ivBack).visibility)
        assertEquals(settings.getString(R.string.settings), settings.findViewById<TextView>(R.id.tvTitle).text)
        // Each tap flips its preference. After one tap on each, both are true; a second tap on the
        // message toggle makes it false again. This expects both to start false after prepare.
        settings.findViewById<View>(R.id.ivMsgCheck).performClick()
        settings.findViewById<View>(R.id.ivNotificationCheck).performClick()
        assertTrue(settings.pref.msgBackground && settings.pref.notificationBackground)
        settings.findViewById<View>(R.id.ivMsgCheck).performClick()
        assertFalse(settings.pref.msgBackground)

        val ads = Robolectric.buildActivity(AdsActivity::class.java).setup().get()
        // The ad request fails here. The screen shows fail_to_load as a toast and stays open.
        assertTrue(TestApp.idleUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(ads.getString(R.string.fail_to_load), ShadowToast.getTextOfLatestToast())
        assertFalse(ads.isFinishing)
    }
}
