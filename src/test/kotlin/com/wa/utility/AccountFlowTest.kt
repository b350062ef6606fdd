/*
 * Robolectric tests that drive the account screens end to end against whatever backend TestApp
 * prepares. They check the preferences, the Room tables and the intents each screen starts. Every
 * test calls TestApp.prepare first. Tests then sign in when they need a session and read started
 * intents through started(), which consumes them, so each check sees only the intents started
 * since the previous one.
 */
package com.wa.utility

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.wa.utility.data.network.RequestInterface
import com.wa.utility.database.AutoResponseUsers
import com.wa.utility.database.Rules
import com.wa.utility.fcm.MyFirebaseMessagingService
import com.wa.utility.ui.autoresponse.RulesActivity
import com.wa.utility.ui.login.LoginActivity
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.ui.mystatus.MyStatusActivity
import com.wa.utility.ui.profile.ProfileActivity
import com.wa.utility.utils.AppGlobal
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
import java.io.File
import java.net.URL

/** Login, logout, profile, push token, API errors and the drawer's login gate. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountFlowTest {
    /**
     * Reads the database through AppGlobal on every access rather than once, so each use sees the
     * instance that is current at that moment.
     */
    private val dao get() = AppGlobal.recoverDataBase.recoverDao()

    /**
     * generateSequence stops at the first null. Each intent it returns is taken off the activity's
     * queue, so a second call lists only intents started after the first.
     */
    private fun started(a: Activity): List<Intent> = generateSequence { shadowOf(a).nextStartedActivity }.toList()

    /**
     * Gives null for an intent that has no component.
     */
    private fun classes(a: Activity) = started(a).map { it.component?.className }

    /** Signs in through the Login screen and waits until it has opened Main, leaving no started intent behind. */
    private fun signIn(id: String, name: String = "User $id"): LoginActivity = TestApp.login(id, name).also { login ->
        check(TestApp.idleUntil { MainActivity::class.java.name in classes(login) }) { "Main not opened" }
    }

    /**
     * Runs a fresh MainActivity through setup, from create to resume, so it reads the session as
     * it stands right now.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Google result -> Login -> token and login data in prefs -> the user's rules into Room -> Main (signIn waits for it). */
    @Test
    fun loginStoresSessionLoadsRulesAndOpensMain() {
        TestApp.prepare()
        // The first sign-in only provides a session for saving one rule on the server. The local
        // rules are then deleted, so any rule found later can only have come from the second
        // login.
        signIn("g-j12")
        val rule = hashMapOf("action" to "1", "type" to "4", "title" to "Away", "outgoing_message" to "Later")
        RequestInterface.create().saveRule(rule).blockingFirst()
        dao.deleteRules()

        // Logs in without signIn's wait, so the intent that opens Main is still queued for the
        // check below.
        val login = TestApp.login("g-j12", "Jay")
        var toMain: Intent? = null
        // Keeps draining started intents until one targets Main, and holds that one in toMain.
        assertTrue(TestApp.idleUntil { toMain = started(login).firstOrNull { it.component?.className == MainActivity::class.java.name }; toMain != null })
        // with CLEAR_TASK, only a new task takes Login off the back stack
        assertTrue(toMain!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val data = login.pref.loginData!!
        assertEquals("g-j12", data.google_id)
        assertEquals("g-j12@example.com", data.email)
        // The session token kept in prefs is the reset_token of the stored login data.
        assertEquals(data.reset_token, login.pref.token)
        // The rules reach Room asynchronously after the login, so the test waits for them before
        // reading.
        assertTrue(TestApp.idleUntil { dao.getRuleList().size == 1 })
        assertEquals("Later", dao.getRuleList()[0].outgoing_message)
    }

    /** Login: "More options" swaps the two panels; a result without an account (ApiException) signs no one in. */
    @Test
    fun installToggleAndSignInWithoutAccount() {
        TestApp.prepare()
        // Built directly, without signIn, so no one is logged in.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val cont = login.findViewById<View>(R.id.llContinue)
        val install = login.findViewById<View>(R.id.llInstall)
        assertEquals(View.VISIBLE, cont.visibility)
        assertEquals(View.GONE, install.visibility)
        login.findViewById<View>(R.id.tvInstall).performClick()
        assertEquals(View.GONE, cont.visibility)
        assertEquals(View.VISIBLE, install.visibility)

        // tvContinue starts the sign-in screen for a result. Answering it with RESULT_CANCELED and
        // an empty intent gives a result that carries no account.
        login.findViewById<View>(R.id.tvContinue).performClick()
        val signIn = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, Intent())
        // The condition never holds, so any pending work gets the whole period to run before the
        // asserts.
        TestApp.idleUntil(1000) { false }
        assertFalse(login.pref.login)
        assertEquals("", login.pref.token)
        assertFalse(MainActivity::class.java.name in classes(login))

        // A second tap restores the first layout, which shows that the control toggles rather than
        // switching one way.
        login.findViewById<View>(R.id.tvInstall).performClick()
        assertEquals(View.VISIBLE, cont.visibility)
        assertEquals(View.GONE, install.visibility)
    }

    /** Drawer Logout -> confirm -> Logout API -> prefs and local rules/users cleared -> logged-out Main. */
    @Test
    fun logoutFromDrawerClearsSession() {
        TestApp.prepare()
        signIn("g-j13")
        // A rule and an answered user are stored locally, so the test can see that logout clears
        // both tables.
        dao.insertOrUpdateRule(Rules(id = 7, title = "t", type = "4", outgoing_message = "o"))
        dao.insertOrUpdateAutoResponseUsers(AutoResponseUsers(username = "Ann"))
        val main = main()
        val tvLogin = main.findViewById<TextView>(R.id.tvLogin)
        assertEquals(main.getString(R.string.logout), tvLogin.text.toString())

        // clLogin only opens a confirmation dialog; the logout call runs after confirmDialog.
        main.findViewById<View>(R.id.clLogin).performClick()
        assertEquals(main.getString(R.string.sure_to_logout), TestApp.dialogMessage())
        TestApp.confirmDialog()
        assertTrue(TestApp.idleUntil { !main.pref.login })
        assertEquals("", main.pref.token)
        assertNull(main.pref.loginData)
        assertTrue(dao.getRuleList().isEmpty())
        assertTrue(dao.getAutoResponseUsers().isEmpty())
        assertEquals(main.getString(R.string.login_), tvLogin.text.toString())
        assertEquals("", main.findViewById<TextView>(R.id.tvPersonName).text.toString())
        // After logout, Main is started again in its logged-out state.
        assertTrue(MainActivity::class.java.name in classes(main))
    }

    /** The profile shows name and email; edit name and photo -> UpdateUserDetails -> loginData -> Main. */
    @Test
    fun profileEditSendsNameAndPhoto() {
        TestApp.prepare()
        signIn("g-j14", "Old Name")
        // The name and email fields are filled from the login data stored at sign-in.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val name = profile.findViewById<EditText>(R.id.etFullName)
        assertEquals("Old Name", name.text.toString())
        assertEquals("g-j14@example.com", profile.findViewById<EditText>(R.id.etEmailAddress).text.toString())

        // The name field is editable only after tvEdit has been tapped.
        profile.findViewById<View>(R.id.tvEdit).performClick()
        assertTrue(name.isEnabled)
        name.setText("New Name")
        profile.findViewById<View>(R.id.ivCamera).performClick()
        // This path is relative to the working directory of the test run.
        val photo = File("../stubs/samples/status_blue.png").absoluteFile
        val picker = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.action)
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        profile.findViewById<View>(R.id.tvSave).performClick()

        assertTrue(TestApp.idleUntil { profile.pref.loginData?.name == "New Name" })
        val avatar = profile.pref.loginData!!.avatar
        assertTrue(avatar, avatar.endsWith("status_blue.png"))
        // The avatar is a URL. Reading it back must give the bytes of the picked file, so the
        // photo was uploaded without change.
        assertTrue(URL(avatar).readBytes().contentEquals(photo.readBytes()))
        assertTrue(MainActivity::class.java.name in classes(profile))
        assertTrue(profile.isFinishing)
    }

    /** A new push token is kept in prefs and goes with the next Login. */
    @Test
    fun newPushTokenIsStoredAndSentOnLogin() {
        TestApp.prepare()
        // The token arrives before any login, so the later Login can only have taken it from
        // prefs.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("push-j18")
        val login = signIn("g-j18")
        assertEquals("push-j18", login.pref.deviceToken)
        assertEquals("push-j18", login.pref.loginData!!.device_token)
    }

    /** A 422 shows the server's field message and keeps the session; a 401 logs out and opens Login. */
    @Test
    fun apiErrorsShowMessageOrLogOut() {
        TestApp.prepare()
        signIn("g-j21")
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.tvEdit).performClick()
        // An empty name makes the server answer with a field validation error.
        profile.findViewById<EditText>(R.id.etFullName).setText("")
        profile.findViewById<View>(R.id.tvSave).performClick()
        assertTrue(TestApp.idleUntil { profile.commonConfirmDialog?.dialog?.isShowing == true })
        assertEquals("- name is required", TestApp.dialogMessage())
        assertTrue(profile.pref.login)
        assertTrue(started(profile).isEmpty())

        // A token the server rejects makes the next call come back unauthorized.
        profile.pref.token = "not-a-token"
        profile.findViewById<EditText>(R.id.etFullName).setText("Someone")
        profile.findViewById<View>(R.id.tvSave).performClick()
        var next: Intent? = null
        assertTrue(TestApp.idleUntil { next = TestApp.next(profile, LoginActivity::class.java); next != null })
        // CLEAR_TASK removes the profile and every screen below it, so the back button cannot
        // return to the logged-out session.
        assertTrue(next!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(profile.pref.login)
        assertEquals("", profile.pref.token)
        assertNull(profile.pref.loginData)
    }

    /** An error body that is empty or not JSON: a 404 page shows nothing and keeps the session, a 500 shows the fallback, a 401 logs out. */
    @Test
    fun errorBodiesThatAreEmptyOrNotJson() {
        TestApp.prepare()
        signIn("g-j21b")
        // Each call builds a new ProfileActivity, so no dialog or started intent from a previous
        // case carries over into the next.
        fun save(): ProfileActivity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get().also {
            it.findViewById<View>(R.id.tvEdit).performClick()
            it.findViewById<EditText>(R.id.etFullName).setText("Someone")
            it.findViewById<View>(R.id.tvSave).performClick()
        }
        TestApp.answering(404, "<html><body>Not Found</body></html>") {
            val profile = save()
            // A 404 shows nothing, so there is no condition to wait for; the whole period passes
            // before the checks.
            TestApp.idleUntil(1000) { false }
            assertTrue(profile.pref.login)
            assertTrue(started(profile).isEmpty())
        }
        TestApp.answering(500, "") {
            val profile = save()
            assertTrue(TestApp.idleUntil { profile.commonConfirmDialog?.dialog?.isShowing == true })
            assertEquals(profile.getString(R.string.something_wrong), TestApp.dialogMessage())
        }
        TestApp.answering(401, "") {
            val profile = save()
            assertTrue(TestApp.idleUntil { TestApp.next(profile, LoginActivity::class.java) != null })
            assertFalse(profile.pref.login)
        }
    }

    /** My Status, auto-reply rules and the profile ask a guest to log in first, and open for a user. */
    @Test
    fun drawerEntriesNeedLogin() {
        TestApp.prepare()
        // Each drawer view is mapped to the screen it should open once a user is logged in.
        val entries = mapOf(
            R.id.clMyStatus to MyStatusActivity::class.java.name,
            R.id.clAutoRespose to RulesActivity::class.java.name,
            R.id.ivProfile to ProfileActivity::class.java.name
        )
        val guest = main()
        for (id in entries.keys) {
            guest.findViewById<View>(id).performClick()
            assertEquals(guest.getString(R.string.login_to_view_features), TestApp.dialogMessage())
            // Nothing starts until the dialog is confirmed, and confirming it opens Login and
            // nothing else.
            assertTrue(started(guest).isEmpty())
            TestApp.confirmDialog()
            assertEquals(listOf(LoginActivity::class.java.name), classes(guest))
        }

        // The same Main entries are tried again after a sign-in, with a new Main that reads the
        // session.
        signIn("g-j23")
        val user = main()
        for ((id, screen) in entries) {
            user.findViewById<View>(id).performClick()
            // started() drains the queue on every click, so each click must open exactly its own
            // screen.
            assertEquals(listOf(screen), classes(user))
        }
    }
}
