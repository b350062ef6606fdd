package com.wa.utility

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.wa.utility.ui.login.LoginActivity
import org.robolectric.Robolectric
import com.wa.utility.database.RecoverDao
import com.wa.utility.stubs.server.ApiServer
import com.wa.utility.utils.AppGlobal
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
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
     * Starts the server, gives this test's application a fresh database (Room's singleton and AppGlobal's copy are
     * static, so they outlive the previous test's application), and grants storage the way the user would.
     */
    fun prepare() {
        server
        val app = RuntimeEnvironment.getApplication() as WhatsApp
        RecoverDao.RecoverDataBase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        app.database = RecoverDao.RecoverDataBase.getInstance(app)
        AppGlobal.recoverDataBase = app.database!!
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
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
