/*
 * Stores each newly issued Firebase Cloud Messaging token as the device token in the app
 * preferences, taken from the application instance when the service is constructed.
 */
package com.wa.utility.fcm

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.wa.utility.WhatsApp
import com.wa.utility.data.pref.AppPref

class MyFirebaseMessagingService : FirebaseMessagingService() {
    var pref: AppPref? = null

    init {
        pref = WhatsApp.getInstance().appPreferencesHelper
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        pref?.deviceToken = token

        Log.e("DeviceToken+++++", "TokenMessage:  $token")
    }
}
