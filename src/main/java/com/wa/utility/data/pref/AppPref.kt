/*
 * Wraps one private SharedPreferences file, named by the caller, in typed properties. Getters fall
 * back to false, 0 or "" when a key is missing. Setters write with apply(), which updates memory
 * at once and saves to disk in the background. Structured values, the login response and the
 * settings map, are stored as Gson JSON strings. clear() resets only the login data and the token.
 */
package com.wa.utility.data.pref

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wa.utility.database.LoginResponse
import com.wa.utility.utils.AdsType

import java.util.HashMap

open class AppPref(context: Context, preffile: String) {

    /**
     * MODE_PRIVATE limits the file to this app. Instances built with the same name share the same
     * data.
     */
    private var sharedPreferences = context.getSharedPreferences(preffile, Context.MODE_PRIVATE)

    companion object {
        // These string values are the keys actually saved on the device, so changing one makes
        // earlier saved values unreachable.
        const val KEY_TOKEN = "KEY_TOKEN"
        const val DEVICE_TOKEN = "DEVICE_TOKEN"
        const val LOGIN_DATA = "LOGIN_DATA"
        const val KEY_FIRTS_OPEN_APP = "KEY_FIRTS_OPEN_APP"
        const val KEY_LOGIN = "KEY_LOGIN"
        const val KEY_OPEN_HOME = "KEY_OPEN_HOME"
        const val KEY_OPEN_SAVED = "KEY_OPEN_SAVED"
        const val KEY_OPEN_TRENDING = "KEY_OPEN_TRENDING"
        const val KEY_OPEN_WHATSAPP = "KEY_OPEN_WHATSAPP"
        const val KEY_CATEGORY_ID = "KEY_CATEGORY_ID"
        const val KEY_BACKGROUND_MSG = "KEY_BACKGROUND_MSG"
        const val KEY_BACKGROUND_NOTIFICATION = "KEY_BACKGROUND_NOTIFICATION"
        const val KEY_INSTALL_APP = "KEY_INSTALL_APP"
        const val KEY_SHARE_LINK = "KEY_SHARE_LINK"
        const val KEY_PROFILE_IMAGE = "KEY_PROFILE_IMAGE"
        const val KEY_COMMON_SETTINGS = "KEY_COMMON_SETTINGS"
        const val KEY_AD_CLICK = "adclick"
        const val KEY_SHOW_AD_TYPE = "ad_type"
        const val KEY_ADS_COUNT = "ad_count"
        const val KEY_TODAY_DATE = "today_date"

        const val KEY_SUB_CATEGORY_ID = "KEY_SUB_CATEGORY_ID"
    }



    var isFirstHome: Boolean
        get() = sharedPreferences.getBoolean(KEY_OPEN_HOME, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_OPEN_HOME, value).apply()

    var isFirstSaved: Boolean
        get() = sharedPreferences.getBoolean(KEY_OPEN_SAVED, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_OPEN_SAVED, value).apply()

    var isFirstTrending: Boolean
        get() = sharedPreferences.getBoolean(KEY_OPEN_TRENDING, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_OPEN_TRENDING, value).apply()

    var isFirstWhatsApp: Boolean
        get() = sharedPreferences.getBoolean(KEY_OPEN_WHATSAPP, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_OPEN_WHATSAPP, value).apply()

    /**
     * Returns "" when nothing has been saved.
     */
    var categoryId: String?
        get() = sharedPreferences.getString(KEY_CATEGORY_ID, "")
        set(id) = sharedPreferences.edit().putString(KEY_CATEGORY_ID, id).apply()

    var shareLink: Int
        get() = sharedPreferences.getInt(KEY_SHARE_LINK, 0)
        set(count) = sharedPreferences.edit().putInt(KEY_SHARE_LINK, count).apply()

    var adsCount: Int
        get() = sharedPreferences.getInt(KEY_ADS_COUNT, 0)
        set(count) = sharedPreferences.edit().putInt(KEY_ADS_COUNT, count).apply()

    var subCategoryId: String?
        get() = sharedPreferences.getString(KEY_SUB_CATEGORY_ID, "")
        set(id) = sharedPreferences.edit().putString(KEY_SUB_CATEGORY_ID, id).apply()

    /**
     * Goes through getValueFromPref, so the type is non-null and a missing value reads as "".
     */
    var deviceToken: String
        get() = getValueFromPref(DEVICE_TOKEN, "")
        set(token) = setValueInPref(DEVICE_TOKEN, token)

    var proImage: String?
        get() = sharedPreferences.getString(KEY_PROFILE_IMAGE, "")
        set(value) = sharedPreferences.edit().putString(KEY_PROFILE_IMAGE, value).apply()

    var token: String?
        get() = sharedPreferences.getString(KEY_TOKEN, "")
        set(value) = sharedPreferences.edit().putString(KEY_TOKEN, value).apply()

    /**
     * A missing key gives "", and Gson returns null for empty input. Malformed JSON throws, is
     * caught here, and also gives null.
     */
    var loginData: LoginResponse?
        get() = try {
            Gson().fromJson(
                    sharedPreferences.getString(
                            LOGIN_DATA,
                            ""
                    ), LoginResponse::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        set(resp) = if (resp != null) {
            val str = Gson().toJson(resp)
            sharedPreferences.edit().putString(LOGIN_DATA, str).apply()
        } else {
            sharedPreferences.edit().putString(LOGIN_DATA, "").apply()
        }


    var msgBackground: Boolean
        get() = sharedPreferences.getBoolean(KEY_BACKGROUND_MSG, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_BACKGROUND_MSG, value).apply()


    var firstOpenApp: Boolean
        get() = sharedPreferences.getBoolean(KEY_FIRTS_OPEN_APP, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_FIRTS_OPEN_APP, value).apply()

    var login: Boolean
        get() = sharedPreferences.getBoolean(KEY_LOGIN, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_LOGIN, value).apply()

    var notificationBackground: Boolean
        get() = sharedPreferences.getBoolean(KEY_BACKGROUND_NOTIFICATION, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_BACKGROUND_NOTIFICATION, value).apply()

    var install: Boolean
        get() = sharedPreferences.getBoolean(KEY_INSTALL_APP, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_INSTALL_APP, value).apply()

    /**
     * The login flag, the device token and every other key stay as they are.
     */
    fun clear() {
        loginData = null
        token = ""
    }



    fun getTodayDate(): String {
        // The "" default means a missing date reads as "". The !! only matters if getString ever
        // returns null.
        return sharedPreferences.getString(KEY_TODAY_DATE, "")!!
    }

    fun setTodayDate(date: String) {
        sharedPreferences.edit().putString(KEY_TODAY_DATE, date).apply()
    }

    fun getSettingsData(): HashMap<String, String> {
        // A missing key reads as "", Gson turns that into null, and the elvis then returns a new
        // empty map.
        return Gson().fromJson<HashMap<String, String>>(
                getValueFromPref(KEY_COMMON_SETTINGS, null),
                object : TypeToken<HashMap<String, String>>() {}.type
        ) ?: HashMap()
    }

    fun setSettingsData(settingsData: HashMap<String, String>) {
        val str = Gson().toJson(settingsData)
        setValueInPref(KEY_COMMON_SETTINGS, str)
    }

    fun GetAdClick(): Int {
        // Saved as a string and parsed on each read. For example, SetAdClick(3) saves "3" and this
        // returns 3. A missing key parses the default "0", and a non-numeric stored value throws
        // NumberFormatException.
        return Integer.parseInt(getValueFromPref(KEY_AD_CLICK, "0"))
    }

    fun SetAdClick(click: Int) {
        setValueInPref(KEY_AD_CLICK, click.toString())
    }

    fun getShowAdType(): String {
        // The default is the enum constant's name, AdsType.FB.name.
        return getValueFromPref(KEY_SHOW_AD_TYPE, AdsType.FB.name)
    }

    fun setShowAdType(type: String) {
        setValueInPref(KEY_SHOW_AD_TYPE, type)
    }

    private fun getValueFromPref(key: String, defaultValue: String?): String {
        // Turns a null result, which happens when the key is missing and the default is null, into
        // "".
        return sharedPreferences.getString(key, defaultValue) ?: ""
    }

    private fun setValueInPref(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }


}
