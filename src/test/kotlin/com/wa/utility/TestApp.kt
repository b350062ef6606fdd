package com.wa.utility

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Rect
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog
import com.wa.utility.ui.login.LoginActivity
import org.robolectric.Robolectric
import com.wa.utility.database.RecoverDao
import com.wa.utility.stubs.server.ApiServer
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.Constants
import androidx.core.content.FileProvider
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

/** What the tests share: the API stand-in on a free port, storage permission, and looper polling. */
object TestApp {
    val server: ApiServer by lazy {
        ApiServer(File("../stubs/server/api-data.json")).also {
            it.start()
            System.setProperty("api.base.url", it.baseUrl)
        }
    }

    /**
     * Starts the server, gives this test's application a fresh database and prefs (Room's singleton and AppGlobal's
     * copies are static, so they outlive the previous test's application), and grants storage the way the user would.
     */
    fun prepare() {
        server
        val app = RuntimeEnvironment.getApplication() as WhatsApp
        RecoverDao.RecoverDataBase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        app.database = RecoverDao.RecoverDataBase.getInstance(app)
        AppGlobal.recoverDataBase = app.database!!
        // AppGlobal's pref is a static lazy bound to the first test's application: point it at this one's
        val lazy = AppGlobal::class.java.getDeclaredField("pref\$delegate").apply { isAccessible = true }.get(null)
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, app.appPreferencesHelper)
        // Constants builds its paths once per JVM and FileProvider caches its roots: keep storage where they point
        ShadowEnvironment.setExternalStorageDirectory(File(Constants.ROOT_FILE_PATH).parentFile!!.toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>)
            .clear()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /** Runs [block] with the app's API pointed at a server that answers every call with [code] and [body]. */
    fun answering(code: Int, body: String, block: () -> Unit) {
        val other = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        other.createContext("/") { ex ->
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        other.start()
        System.setProperty("api.base.url", "http://127.0.0.1:${other.address.port}/")
        try {
            block()
        } finally {
            System.setProperty("api.base.url", server.baseUrl)
            other.stop(0)
        }
    }

    /** Runs the main looper until cond() holds; Retrofit and Glide answer on real threads. */
    fun idleUntil(timeoutMs: Long = 8000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (cond()) return true
            Thread.sleep(20)
        }
        return cond()
    }

    fun <T : Activity> next(from: Activity, cls: Class<T>): android.content.Intent? =
        shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == cls.name }

    /** The text of the app's latest confirm dialog (CommonConfirmDialog), "" when none has shown. */
    fun dialogMessage(): String =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMessage)?.text?.toString() ?: ""

    /** Taps OK on the latest confirm dialog. */
    fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOk).performClick()

    /** Signs in through LoginActivity as the user would (Google result -> Login API); returns the activity. */
    fun login(googleId: String, name: String = "User $googleId"): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvGmail).performClick()
        val account = Intent().putExtra("id", googleId).putExtra("displayName", name)
            .putExtra("email", "$googleId@example.com")
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK, account)
        check(idleUntil { login.pref.login && login.pref.token!!.isNotEmpty() }) { "login failed" }
        return login
    }
}

/**
 * Test shadow of WallpaperManager, keeping the bitmap set. Robolectric's own ShadowWallpaperManager cannot load on
 * the SDK 35 runtime here (it names android.app.wallpaper.WallpaperDescription, an API 36 class).
 */
@Implements(WallpaperManager::class)
class KeepingWallpaperManager {
    @Implementation
    protected fun setBitmap(fullImage: Bitmap?, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        bitmap = fullImage
        return 1
    }

    companion object {
        var bitmap: Bitmap? = null
    }
}
