/*
 * Watches posted WhatsApp notifications and, when one carries a quick-reply action, answers it
 * with the outgoing text of a stored rule. onNotificationPosted drops group summaries and
 * notifications no newer than the last one seen, then treats the sender title as either a number
 * or a name. Name senders get a message-keyword rule first and then a name rule; number senders
 * get the unknown-number rule; the common rule is the fallback when nothing matched. sendMessge
 * fires the reply and records it, either by stamping the rule with today's dd-MM-yyyy date or, for
 * keyword rules, by adding the rule id to the sender's AutoResponseUsers row. isSecondDay and
 * isAlreadyMessage read those records back, so replies are limited per day per rule, or per sender
 * and rule for keyword replies; writes run through Anko doAsync while lookups run on the calling
 * thread.
 */
package com.wa.utility.ui.autoresponse

import android.app.Notification
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.app.PendingIntent
import android.text.TextUtils
import android.util.Log
import com.wa.utility.WhatsApp
import com.wa.utility.database.AutoResponseUsers
import com.wa.utility.database.RecoverDao
import com.wa.utility.database.Rules
import com.wa.utility.utils.Constants
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class WhatsappAutoResponseService : NotificationListenerService() {

    /**
     * Set from the title on each notification and only read later within the same call.
     */
    private var isUnknownNumber = false
    /**
     * Taken from the WhatsApp singleton when the service is created; the !! makes construction
     * fail if getBeoShopDao returns null.
     */
    private var recoverDataBase: RecoverDao.RecoverDataBase = WhatsApp
        .getInstance()
        .getBeoShopDao()!!
    // Stamps are read as UTC midnights, so a clock change between two of them keeps whole days.
    private var dateFormat: SimpleDateFormat =
        SimpleDateFormat("dd-MM-yyyy").apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Holds the newest `when` seen per package. Only "com.whatsapp" is ever stored, so there is at
     * most one entry, kept only while this service instance lives.
     */
    private val pkgLastNotificationWhen = HashMap<String, Long>()

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        Log.e("ContentValues", "extras++")
        // Notifications from every other package are ignored entirely.
        if (sbn.packageName == "com.whatsapp") {
            // If notification is a group summary, ignore it
            if (sbn.notification.flags and Notification.FLAG_GROUP_SUMMARY != 0) {
                return
            }

            // If there is a previous notification, ignore if it is older
            val lastn = pkgLastNotificationWhen[sbn.packageName]
            // Equal timestamps are dropped as well: after a notification with when 1000, another
            // with 1000 is skipped and one with 1001 goes through.
            if (lastn != null && lastn >= sbn.notification.`when`) {
                // Ignore old notification
                Log.e("ContentValues", "Ignore Old notification")
                return
            }
            // Stored before the reply action is known, so a newer notification without an action
            // still raises the bar.
            pkgLastNotificationWhen.put(sbn.packageName, sbn.notification.`when`)

            // Only notifications exposing a quick-reply action reach rule matching; sendMessge
            // repeats the same lookup to send.
            val action = NotificationUtils.getQuickReplyAction(sbn.notification, packageName)
            if (action != null) {
                Log.e("ContentValues", "success")
                // Get Bundle Data
                val extras = sbn.notification.extras
                Log.e("ContentValues", "extras++" + extras + "\n")

                // Debug dump of every extra in the notification.
                for (key in extras.keySet()) {
                    Log.e("NotificationData", key + " : " + extras.get(key) + "\n")
                }

                // The title is the sender name or number, and the text is the latest message body
                // that keyword rules search.
                val titleName = extras.getString(Notification.EXTRA_TITLE)
                val titleMessage = extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                // A title counts as a number when, after one leading plus sign is removed, it
                // starts with a digit: "+12 345" becomes "12 345" and matches, while "Anna" does
                // not.
                val p = Pattern.compile("^[0-9]+")

                // A missing title skips every rule, including the common one.
                titleName?.let {
                    isUnknownNumber = false
                    if (p.matcher(it.removePrefix("+")).find()) {
                        isUnknownNumber = true
                    }

                    // Each stays null unless its lookup ran and matched; the fallback below needs
                    // all three null.
                    var messageRule: Rules? = null
                    var nameRule: Rules? = null
                    var unknownNumberRule: Rules? = null
                    if (!isUnknownNumber) {
                        val autoResponseNames = recoverDataBase.recoverDao().getRulesByType(
                            Constants.AUTO_RESPONSE_TYPE_NAME.toString()
                        )
                        val autoResponseMessages = recoverDataBase.recoverDao().getRulesByType(
                            Constants.AUTO_RESPONSE_TYPE_MESSAGE.toString()
                        )

                        // is message contain selected text that saved in database then send quick reply
                        messageRule = autoResponseMessages.firstOrNull { message ->
                            isContains(message.incoming_message, titleMessage)
                        }

                        // A matched but disabled keyword rule does not return here, so name rules
                        // are still tried, yet the common fallback is then skipped because
                        // messageRule is not null.
                        if (messageRule != null && messageRule.isEnabled == 1) {
                            // "0" marks a rule never used; it is sent without a sender check and
                            // then stamped with today.
                            if (messageRule.date == "0") {
                                sendMessge(
                                    sbn,
                                    messageRule,
                                    Constants.AUTO_RESPONSE_TYPE_MESSAGE,
                                    it
                                )
                                updateDate(getTodaysDate(), messageRule.id)
                                return
                            }
                            // On a new day the rule is restamped and deleteUsers, which takes no
                            // rule or sender, clears recorded senders before the reply goes out.
                            if (isSecondDay(messageRule.date)) {
                                updateDate(getTodaysDate(), messageRule.id)
                                deleteUsers()
                                sendMessge(
                                    sbn,
                                    messageRule,
                                    Constants.AUTO_RESPONSE_TYPE_MESSAGE,
                                    it
                                )
                            } else {
                                // Same day: reply only to senders
                                // not yet recorded against this rule.
                                if (!isAlreadyMessage(it, messageRule)) {
                                    sendMessge(
                                        sbn,
                                        messageRule,
                                        Constants.AUTO_RESPONSE_TYPE_MESSAGE,
                                        it
                                    )
                                }
                            }
                            // Returns even when the sender was already answered, so a keyword
                            // match never falls through to name or common rules.
                            return
                        }

                        // A name rule matches its username as a whole word in the title, e.g.
                        // "john" matches "John Smith".
                        nameRule = autoResponseNames.firstOrNull { name ->
                            isContains(name.username, it)
                        }

                        if (nameRule != null && nameRule.isEnabled == 1) {
                            if (nameRule.date == "0") {
                                sendMessge(sbn, nameRule, Constants.AUTO_RESPONSE_TYPE_NAME)
                                return
                            }
                            // Name, unknown-number and common replies go out only on first use or
                            // when the stamp is from an earlier day. sendMessge restamps them to
                            // today, which limits each to one reply per day.
                            if (isSecondDay(nameRule.date)) {
                                sendMessge(sbn, nameRule, Constants.AUTO_RESPONSE_TYPE_NAME)
                            }
                            return
                        }

                    } else {
                        // Number senders skip keyword and name rules and use the single
                        // unknown-number rule.
                        unknownNumberRule =
                            recoverDataBase.recoverDao().getRuleByType(
                                Constants.AUTO_RESPONSE_TYPE_UNKNOWN_NUMBER.toString()
                            )
                        if (unknownNumberRule != null && unknownNumberRule.isEnabled == 1) {
                            if (unknownNumberRule.date == "0") {
                                sendMessge(
                                    sbn,
                                    unknownNumberRule,
                                    Constants.AUTO_RESPONSE_TYPE_UNKNOWN_NUMBER
                                )
                                return
                            }
                            if (isSecondDay(unknownNumberRule.date)) {
                                sendMessge(
                                    sbn,
                                    unknownNumberRule,
                                    Constants.AUTO_RESPONSE_TYPE_UNKNOWN_NUMBER
                                )
                            }
                            return
                        }
                    }

                    // Runs only when nothing matched; a matched but disabled name or
                    // unknown-number rule also keeps it from running.
                    if (messageRule == null && nameRule == null && unknownNumberRule == null) {
                        val commonMessage = recoverDataBase.recoverDao().getRuleByType(
                            Constants.AUTO_RESPONSE_TYPE_COMMON_MESSAGE.toString()
                        )
                        if (commonMessage != null) {
                            if (commonMessage.isEnabled == 1) {
                                if (commonMessage.date == "0") {
                                    sendMessge(
                                        sbn,
                                        commonMessage,
                                        Constants.AUTO_RESPONSE_TYPE_COMMON_MESSAGE
                                    )
                                } else if (isSecondDay(commonMessage.date)) {
                                    sendMessge(
                                        sbn,
                                        commonMessage,
                                        Constants.AUTO_RESPONSE_TYPE_COMMON_MESSAGE
                                    )
                                }
                            }
                        }
                    }
                }
            } else {
                Log.i("ContentValues", "not success")
            }
        }
    }

    /**
     * Both sides are lowercased with the English locale, and the rule text is quoted so regex
     * characters in it match literally. For example, "hi" matches "Hi there" but not "this".
     */
    private fun isContains(containsMessage: String, message: String): Boolean {
        // whole-word match of the given text, taken literally
        val pattern = Pattern.compile(
            "\\b" + Pattern.quote(containsMessage.toLowerCase(Locale.ENGLISH)) + "\\b"
        )
        val matcher = pattern.matcher(message.toLowerCase(Locale.ENGLISH))
        return matcher.find()
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {}

    /**
     * Runs in the background, separately from the reply it precedes.
     */
    private fun deleteUsers() {
        doAsync {
            recoverDataBase.recoverDao().deleteUsers()
        }
    }

    /**
     * Writes the stamp that isSecondDay later compares; because it runs in the background, a
     * notification handled right afterwards may still read the old stamp.
     */
    private fun updateDate(date: String, ruleId: Int) {
        doAsync {
            recoverDataBase.recoverDao()
                .updateRuleDate(date, ruleId)
            uiThread {}
        }
    }

    /**
     * messageIds is a comma-separated list of rule ids. A sender without a row gets one holding
     * only this rule's id; otherwise the id is appended, so "3" becomes "3,7". No check is made
     * for an id already present.
     */
    private fun addAutoResponseUser(titleName: String, rule: Rules) {
        doAsync {
            val autoResponseUsers = AutoResponseUsers()
            // The count check and the insert or update run together in one background task, apart
            // from the isAlreadyMessage read.
            if (recoverDataBase.recoverDao().getAutoResponseUserCount(titleName) == 0) {
                autoResponseUsers.messageIds = rule.id.toString()
                autoResponseUsers.username = titleName
                recoverDataBase.recoverDao().insertOrUpdateAutoResponseUsers(autoResponseUsers)
            } else {
                val autoResponseUsers: AutoResponseUsers? = recoverDataBase.recoverDao()
                    .getAutoResponseUsersByName(titleName)
                autoResponseUsers?.let {
                    val id = ArrayList<String>(autoResponseUsers.messageIds.split(","))
                    id.add(rule.id.toString())
                    recoverDataBase.recoverDao()
                        .updateUserMessageIds(
                            TextUtils.join(",", id),
                            autoResponseUsers.id
                        )
                }
                uiThread { }
            }
        }
    }

    /**
     * Splits messageIds on commas and compares whole entries, so rule 1 is not found in "12,3". A
     * sender with no row gives false.
     */
    private fun isAlreadyMessage(titleName: String, rule: Rules): Boolean {
        var numItemsInList = 0
        val autoResponseUsers: AutoResponseUsers? = recoverDataBase.recoverDao()
            .getAutoResponseUsersByName(titleName)
        if (autoResponseUsers != null) {
            val list: List<String> =
                ArrayList<String>(autoResponseUsers.messageIds.split(","))
            val itemsInList =
                list.filter { it.equals(rule.id.toString()) }
            numItemsInList = itemsInList.size
            Log.e("tag", "count++$numItemsInList")
        }
        return numItemsInList != 0
    }

    /**
     * True when today is one day or more after the stored dd-MM-yyyy stamp. A stamp from
     * yesterday gives 1, today gives 0, and two days back gives 2, which also returns true. Callers
     * handle the "0" never-used stamp before calling, because it does not parse as a date.
     */
    private fun isSecondDay(date: String): Boolean {
        // Today is formatted in the default zone but parsed as UTC, so both values become UTC
        // midnights and their difference is a whole number of days.
        val d1: Date? = dateFormat.parse(getTodaysDate())
        val d2: Date? = dateFormat.parse(date)
        val diff: Long = d1!!.time - d2!!.time
        // The conversion truncates, so any gap of one whole day or more returns true. A stamp
        // dated after today gives a negative count and returns false.
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) >= 1L
    }

    private fun getTodaysDate(): String {
        // Uses the same dd-MM-yyyy pattern that updateDate stores and isSecondDay parses.
        val df = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        return df.format(Date())
    }

    /**
     * Sends rule.outgoing_message through the notification's quick-reply action, then records the
     * send. args carries the sender title and is used only by keyword rules.
     */
    private fun sendMessge(
        sbn: StatusBarNotification,
        rule: Rules,
        type: Int,
        vararg args: String
    ) {
        try {
            // Below API 20 nothing is sent or recorded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                val action = NotificationUtils.getQuickReplyAction(sbn.notification, packageName)
                if (type == Constants.AUTO_RESPONSE_TYPE_MESSAGE) {
                    // Without a sender name, a keyword reply is neither sent nor recorded.
                    if (args.isNotEmpty()) {
                        // If the action lookup returns null, ?. skips the send, but the sender is
                        // still recorded.
                        action?.sendReply(
                            applicationContext,
                            rule.outgoing_message
                        )
                        addAutoResponseUser(args[0], rule)
                    }
                } else if (type == Constants.AUTO_RESPONSE_TYPE_NAME ||
                    type == Constants.AUTO_RESPONSE_TYPE_UNKNOWN_NUMBER ||
                    type == Constants.AUTO_RESPONSE_TYPE_COMMON_MESSAGE
                ) {
                    action?.sendReply(
                        applicationContext,
                        rule.outgoing_message
                    )
                    // Restamps name, unknown-number and common rules; keyword rules are stamped by
                    // the caller instead.
                    updateDate(getTodaysDate(), rule.id)
                }
            }
        } catch (e: PendingIntent.CanceledException) {
            // The recording steps follow sendReply inside the try, so a caught exception leaves no
            // stamp and no sender record.
            Log.i("ContentValues", "CRAP $e")
        }
    }
}
