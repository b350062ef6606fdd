/*
 * Drives the app from the splash screen to the main screen and through its bottom tabs, writing a
 * PNG of the window at each step. It asserts nothing. Before the splash starts, it marks the
 * messaging package as installed and fills its statuses folder with sample files, so the home grid
 * has items. The Main intent taken from the splash is reused to build Main.
 */
package com.wa.utility

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/** The start: mvn -q test -Dtest=AppStart -> PNGs in app/target/screens/ (not a test: surefire skips the name). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * Draws the view at its current size, so it must already be laid out. The file path is
     * relative to the working directory.
     */
    private fun shot(v: View, name: String) {
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        val f = File("target/screens/$name.png")
        f.parentFile!!.mkdirs()
        FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${f.absolutePath}")
    }

    @Test
    fun start() {
        TestApp.prepare()
        // the messaging app is "installed" and has three statuses
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val statuses = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").apply { mkdirs() }
        // Overwrites any earlier copies, so repeated runs start from the same files.
        File("../stubs/samples").listFiles()!!.forEach { it.copyTo(File(statuses, it.name), true) }

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestApp.idleUntil { splash.pref.getSettingsData().isNotEmpty() }
        shot(splash.window.decorView, "1-splash")
        // Delivers the permission result directly, with request code 1 and a granted result, in
        // place of a system dialog.
        splash.onRequestPermissionsResult(1, arrayOf(), intArrayOf(PackageManager.PERMISSION_GRANTED))
        var intent: android.content.Intent? = null
        // The intent the splash started is kept, so Main is built from the same intent and extras.
        TestApp.idleUntil { intent = TestApp.next(splash, MainActivity::class.java); intent != null }

        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        val grid = { main.findViewById<RecyclerView>(R.id.rvViewedStatus) }
        TestApp.idleUntil { (grid()?.adapter?.itemCount ?: 0) > 0 }
        // A condition that never holds gives the screen its full period before the shot.
        TestApp.idleUntil(1500) { false }
        shot(main.window.decorView, "2-home")
        // Each pair selects a tab by its menu id and names the image taken after it.
        listOf(R.id.navigation_download to "3-saved", R.id.navigation_trending to "4-trending",
            R.id.navigation_whatsapp to "5-whatsapp", R.id.navigation_settings to "6-settings").forEach { (id, name) ->
            nav.selectedItemId = id
            TestApp.idleUntil(1500) { false }
            shot(main.window.decorView, name)
        }
    }
}
