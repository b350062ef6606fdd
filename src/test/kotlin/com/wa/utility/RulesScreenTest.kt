/*
 * Drives the auto-reply rule screens under Robolectric. Each test first signs in, so that Room
 * already holds the server's rules. It then acts on the views and polls Room through RecoverDao
 * until each change lands. setUp resets the test app and takes the DAO before every test, and
 * login, addRule and rule are the helpers both tests chain. The first test follows the list screen
 * from the notification-access prompt through adding, filtering, disabling, editing, reloading,
 * deleting and help. The second test checks what the add form refuses. Nearly every step waits
 * with TestApp.idleUntil because a save reaches Room only after its request returns.
 */
package com.wa.utility

import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wa.utility.database.RecoverDao
import com.wa.utility.ui.autoresponse.AddWhatsappRuleActivity
import com.wa.utility.ui.autoresponse.RulesActivity
import com.wa.utility.ui.autoresponse.WhatsappAutoResponseService
import com.wa.utility.ui.help.HelpActivity
import com.wa.utility.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The auto-reply rules screens, against the API stand-in and Room. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesScreenTest {
    /**
     * The Robolectric application. setUp casts it to the app's own class to reach its database.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var dao: RecoverDao

    @Before
    fun setUp() {
        // Runs before the DAO lookup, so the DAO is taken from the database as prepared for this
        // test.
        TestApp.prepare()
        dao = (app as WhatsApp).database!!.recoverDao()
    }

    /** Signs in and waits for the step to Main, by which time the login's GetAllRules has filled Room. */
    private fun login(id: String) {
        val login = TestApp.login(id)
        // Waits until the login screen has started MainActivity. The assertion fails if idleUntil
        // gives up first.
        assertTrue(TestApp.idleUntil { TestApp.next(login, MainActivity::class.java) != null })
    }

    /**
     * Builds a new AddWhatsappRuleActivity from the given intent on every call, fills title, match
     * type, incoming text and reply, then taps save. The type is the spinner position: the tests
     * use 1 with a sender name, 2 with a phrase, and 3 with an empty incoming field.
     */
    private fun addRule(intent: Intent, title: String, type: Int, incoming: String, reply: String): AddWhatsappRuleActivity {
        val a = Robolectric.buildActivity(AddWhatsappRuleActivity::class.java, intent).setup().get()
        // A condition that never holds makes idleUntil simply idle for the given span, so
        // prefilled fields of an edited rule do not overwrite the text set below.
        TestApp.idleUntil(300) { false }   // an edited rule's fields are filled in after a short delay
        a.findViewById<EditText>(R.id.etRuleTitle).setText(title)
        a.findViewById<Spinner>(R.id.spContains).setSelection(type)
        // The spinner's selection reaches containsType asynchronously, so the test waits for it
        // before saving.
        assertTrue(TestApp.idleUntil { a.containsType == type })
        a.findViewById<EditText>(R.id.etIncoming).setText(incoming)
        a.findViewById<EditText>(R.id.etOutgoingMessage).setText(reply)
        a.findViewById<View>(R.id.tvAddRule).performClick()
        return a
    }

    /**
     * Null both when no rule has that title and when more than one does, because singleOrNull is
     * used.
     */
    private fun rule(title: String) = dao.getRuleList().singleOrNull { it.title == title }

    @Test
    fun listPromptAddFilterToggleEditDeleteAndHelp() {
        login("rules-screen")
        val ctl = Robolectric.buildActivity(RulesActivity::class.java).setup()
        val screen = ctl.get()
        // no notification access: the prompt covers the list and sends to the system screen
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.llPermission).visibility)
        screen.findViewById<View>(R.id.tvEnable).performClick()
        // Tapping tvEnable must open the system notification-listener settings.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(screen).nextStartedActivity.action)
        // Grants access by listing the service's flattened component name in the secure setting.
        // The pause and resume that follow make the screen check again and hide the prompt.
        Settings.Secure.putString(screen.contentResolver, "enabled_notification_listeners",
            ComponentName(screen, WhatsappAutoResponseService::class.java).flattenToString())
        ctl.pause().resume()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.llPermission).visibility)

        screen.findViewById<View>(R.id.ivAdd).performClick()
        // Type 1 with "Anna" adds a rule keyed on a sender name. The next add, type 2 with
        // "hello", is keyed on a phrase.
        addRule(TestApp.next(screen, AddWhatsappRuleActivity::class.java)!!, "Family", 1, "Anna", "Busy now")
        assertTrue(TestApp.idleUntil { rule("Family") != null })
        screen.findViewById<View>(R.id.ivAdd).performClick()
        addRule(TestApp.next(screen, AddWhatsappRuleActivity::class.java)!!, "Greeting", 2, "hello", "Hi back")
        assertTrue(TestApp.idleUntil { rule("Greeting") != null })

        // Resuming reloads the list, so both new rules are in the adapter.
        ctl.pause().resume()
        val list = screen.findViewById<RecyclerView>(R.id.rvRuleList)
        assertTrue(TestApp.idleUntil { screen.rulesAdapter.itemCount == 2 })
        val spinner = screen.findViewById<Spinner>(R.id.spReplyBy)
        // Position 2 keeps only the phrase rule and position 1 only the sender rule. The first row
        // then shows the sender name "Anna" rather than the rule title.
        spinner.setSelection(2)
        assertTrue(TestApp.idleUntil { screen.rulesAdapter.getAll().map { it.title } == listOf("Greeting") })
        spinner.setSelection(1)
        assertTrue(TestApp.idleUntil { screen.rulesAdapter.getAll().map { it.title } == listOf("Family") })
        // Looks the first row up afresh on each call, since the holder can be rebound after each
        // change.
        fun row() = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(TestApp.idleUntil { list.findViewHolderForAdapterPosition(0) != null })
        assertEquals("Anna", row().findViewById<TextView>(R.id.tvTitle).text.toString())

        // disable: ManageRulesStatus, then Room
        row().findViewById<View>(R.id.ivEnableDisableRule).performClick()
        assertTrue(TestApp.idleUntil { rule("Family")!!.isEnabled == 0 })

        // edit the sender name: SaveRules (update), then the same Room row
        val id = rule("Family")!!.id
        row().findViewById<View>(R.id.ivEdit).performClick()
        val edit = TestApp.next(screen, AddWhatsappRuleActivity::class.java)!!
        addRule(edit, "Family", 1, "Annie", "Busy now")
        assertTrue(TestApp.idleUntil { rule("Family")?.let { it.username == "Annie" && it.id == id } == true })
        // Editing keeps the disabled state set just before.
        assertEquals(0, rule("Family")!!.isEnabled)
        // the server holds the same: a new sign-in reloads its rules into Room
        login("rules-screen")
        assertTrue(TestApp.idleUntil { rule("Family")?.username == "Annie" && rule("Greeting")?.type == "2" })

        // delete after confirming: DeleteRules, then Room
        row().findViewById<View>(R.id.ivDelete).performClick()
        // Accepts the confirmation; the rule is removed only after it.
        TestApp.confirmDialog()
        assertTrue(TestApp.idleUntil { rule("Family") == null })

        screen.findViewById<View>(R.id.ivMore).performClick()
        val help = Robolectric.buildActivity(HelpActivity::class.java, TestApp.next(screen, HelpActivity::class.java)).setup().get()
        assertEquals(6, help.findViewById<RecyclerView>(R.id.rvResponse).adapter!!.itemCount)
    }

    @Test
    fun addRuleNeedsTitleAndReplyAndRefusesDuplicates() {
        login("rules-checks")
        val intent = Intent(app, AddWhatsappRuleActivity::class.java)
        // An empty title is refused at once, with no wait, so it is checked before any request.
        addRule(intent, "", 3, "", "Who is this?")
        assertEquals(app.getString(R.string.enter_rule_title), TestApp.dialogMessage())
        // an empty reply is refused by the server; its message is shown and nothing is stored
        addRule(intent, "Strangers", 3, "", "")
        // The server's error names the outgoing_message field, and the dialog shows that text.
        assertTrue(TestApp.idleUntil { TestApp.dialogMessage().contains("outgoing_message") })
        assertEquals(0, dao.getRuleList().size)

        addRule(intent, "Strangers", 3, "", "Who is this?")
        assertTrue(TestApp.idleUntil { rule("Strangers") != null })
        // A second type-3 rule is refused with error_already_add_rule even though its title
        // differs.
        addRule(intent, "Strangers again", 3, "", "Hello?")
        assertEquals(app.getString(R.string.error_already_add_rule), TestApp.dialogMessage())

        addRule(intent, "Boss", 1, "Bob", "Later")
        assertTrue(TestApp.idleUntil { rule("Boss") != null })
        // A second type-1 rule for the same sender "Bob" is refused with the name-specific
        // message.
        addRule(intent, "Boss again", 1, "Bob", "Soon")
        assertEquals(app.getString(R.string.error_already_add_rule_with_name), TestApp.dialogMessage())
        // Idles so that any late save would have landed. Only the two accepted rules may remain,
        // in the order they were added.
        TestApp.idleUntil(500) { false }
        assertEquals(listOf("Strangers", "Boss"), dao.getRuleList().map { it.title })
    }
}
