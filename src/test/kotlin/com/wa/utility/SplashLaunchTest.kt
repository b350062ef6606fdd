package com.wa.utility

import android.content.pm.PackageManager
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.wa.utility.ui.home.HomeFragment
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SplashLaunchTest {
    @Test
    fun splashReachesMainWithHomeTab() {
        TestApp.prepare()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // ListAllSettings arrives, then the storage permission is asked for
        assertTrue(TestApp.idleUntil { splash.pref.getSettingsData().containsKey("app_version") })
        splash.onRequestPermissionsResult(1, arrayOf(), intArrayOf(PackageManager.PERMISSION_GRANTED))
        var intent: android.content.Intent? = null
        assertTrue(TestApp.idleUntil { intent = TestApp.next(splash, MainActivity::class.java); intent != null })

        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        TestApp.idleUntil(500) { false }
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        assertEquals(R.id.navigation_home, nav.selectedItemId)
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertNotNull(host.childFragmentManager.primaryNavigationFragment as? HomeFragment)
    }
}
