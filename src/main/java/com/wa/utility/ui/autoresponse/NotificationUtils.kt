package com.wa.utility.ui.autoresponse

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.os.Bundle

object NotificationUtils {

    /**
     * The first action of the notification that takes a RemoteInput, or null when it has none.
     */
    fun getQuickReplyAction(notification: Notification, packageName: String): QuickReplyAction? {
        val actions = notification.actions ?: return null
        for (action in actions) {
            val remoteInputs = action.remoteInputs
            if (remoteInputs != null && remoteInputs.isNotEmpty()) {
                return QuickReplyAction(action)
            }
        }
        return null
    }

    class QuickReplyAction(private val action: Notification.Action) {

        /**
         * Puts the message into every RemoteInput of the action and sends its PendingIntent.
         */
        @Throws(PendingIntent.CanceledException::class)
        fun sendReply(context: Context, message: String) {
            val remoteInputs = action.remoteInputs
            val intent = Intent()
            val results = Bundle()
            for (remoteInput in remoteInputs) {
                results.putCharSequence(remoteInput.resultKey, message)
            }
            RemoteInput.addResultsToIntent(remoteInputs, intent, results)
            action.actionIntent.send(context, 0, intent)
        }
    }
}
