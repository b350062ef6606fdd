/*
 * Robolectric tests of the notification listener's auto-replies. Each test stores rules in Room,
 * creates the service and then feeds it chat notifications built like the messaging app's. The
 * texts sent back are read from the broadcasts fired by the notifications' reply PendingIntent.
 * Because the rules are stamped with the day they last answered, the tests shift those dates
 * through the DAO to check how answers repeat from one day to the next.
 */
package com.wa.utility

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Intent
import android.os.Process
import android.service.notification.StatusBarNotification
import com.wa.utility.database.RecoverDao
import com.wa.utility.database.Rules
import com.wa.utility.ui.autoresponse.WhatsappAutoResponseService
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The notification listener answers the messaging app through the notification's quick-reply action. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AutoReplyServiceTest {
    /**
     * Action of the broadcast that the reply PendingIntent fires; replies() picks the sent texts
     * out by this action.
     */
    private val reply = "com.wa.utility.test.REPLY"
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var dao: RecoverDao
    private lateinit var service: WhatsappAutoResponseService
    /**
     * Each post raises it by one, so every notification gets its own when and post time.
     */
    private var clock = 1000L

    @Before
    fun setUp() {
        TestApp.prepare()
        // Rules and answered users are read through the same DAO the application's database
        // provides.
        dao = (app as WhatsApp).database!!.recoverDao()
    }

    /**
     * Every test stores its rules before calling this.
     */
    private fun start() {
        service = Robolectric.buildService(WhatsappAutoResponseService::class.java).create().get()
    }

    /**
     * The title combines type, name and message, so rules in one test never share a title. The
     * type is stored as a string.
     */
    private fun rule(type: Int, reply: String, name: String = "", message: String = "", enabled: Int = 1) =
        dao.insertOrUpdateRule(Rules(title = "t$type$name$message", username = name, incoming_message = message,
            outgoing_message = reply, type = type.toString(), isEnabled = enabled))

    /** A chat notification like the messaging app posts: title = sender, text = message, a reply action. */
    private fun post(title: String, text: String, pkg: String = "com.whatsapp") {
        // FLAG_MUTABLE lets the fill-in intent that carries the RemoteInput results reach the
        // broadcast; an immutable PendingIntent would ignore it.
        val pi = PendingIntent.getBroadcast(app, 0, Intent(reply), PendingIntent.FLAG_MUTABLE)
        val action = Notification.Action.Builder(null, "Reply", pi)
            .addRemoteInput(RemoteInput.Builder("answer").build()).build()
        val n = Notification.Builder(app, "chat").setContentTitle(title).setContentText(text)
            .setWhen(++clock).addAction(action).build()
        service.onNotificationPosted(
            StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, n, Process.myUserHandle(), clock)
        )
    }

    /** The texts that went out through the reply action, read back as the messaging app would. */
    private fun replies(): List<String> = shadowOf(app).broadcastIntents.filter { it.action == reply }
        .map { RemoteInput.getResultsFromIntent(it)!!.getCharSequence("answer").toString() }

    /**
     * The date in the form rules are stamped with, shifted by offset days: 0 gives today and -3
     * three days ago.
     */
    private fun day(offset: Int): String = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }.time)

    /**
     * single fails unless exactly one stored rule has this type.
     */
    private fun stored(type: Int) = dao.getRuleList().single { it.type == type.toString() }

    @Test
    fun repliesToSenderByNameAndStampsTheDay() {
        // Type 1 matches the name "John" inside the sender title "John Smith". A second message on
        // the same day gets no answer.
        rule(1, "Driving, call you later", name = "John")
        start()
        post("John Smith", "where are you?")
        assertEquals(listOf("Driving, call you later"), replies())
        // The day is stamped asynchronously after the reply, so the test waits for it.
        assertTrue(TestApp.idleUntil { stored(1).date == day(0) })
        post("John Smith", "hello?")
        assertEquals(1, replies().size)
        // a rule last used days ago answers again on the next message
        dao.updateRuleDate(day(-3), stored(1).id)
        post("John Smith", "back?")
        assertEquals(2, replies().size)
    }

    @Test
    fun picksTheRuleByTypeWholeWordsAndSkipsDisabled() {
        rule(2, "I will answer soon", message = "hello")
        rule(1, "Driving", name = "John")
        rule(1, "Never sent", name = "Pete", enabled = 0)
        rule(3, "Who is this?")
        rule(4, "Away")
        start()
        post("Pete", "are you there")             // a disabled match answers nothing and holds back the common reply
        post("Mary Jones", "Well HELLO there!")   // message contains, any case
        post("+44 7700 900123", "hi")            // unknown number
        post("Johnny", "othello")                // no whole word matches: common reply
        post("John Smith", "hi")                 // sender name contains
        post("John Smith", "hello", pkg = "com.other.chat")
        // The replies follow the order of the posts: Mary gets type 2, the number type 3, Johnny
        // type 4 and John Smith type 1. Pete and the other package get nothing.
        assertEquals(listOf("I will answer soon", "Who is this?", "Away", "Driving"), replies())
    }

    @Test
    fun messageRuleAnswersEachSenderOncePerDay() {
        rule(2, "See the price list", message = "price")
        start()
        // The rule's id, which an answered user's messageIds should hold.
        val id = stored(2).id
        post("Ann", "What is the price?")
        assertTrue(TestApp.idleUntil {
            stored(2).date == day(0) && dao.getAutoResponseUsers().any { it.username == "Ann" && it.messageIds == "$id" }
        })
        // Ann's second message on the same day is not answered, but Ben is a new sender and gets a
        // reply, so the total is two.
        post("Ann", "price again?")
        post("Ben", "price please")
        assertEquals(2, replies().size)
        assertTrue(TestApp.idleUntil { dao.getAutoResponseUsers().any { it.username == "Ben" } })

        // stamped yesterday: Ann is answered again, the day is restamped and the answered users are cleared
        dao.updateRuleDate(day(-1), id)
        // Once the stamp is from yesterday, Ann counts as new again, which gives a third reply.
        post("Ann", "price?")
        assertEquals(3, replies().size)
        assertTrue(TestApp.idleUntil { stored(2).date == day(0) && dao.getAutoResponseUsers().none { it.username == "Ben" } })
    }
}
