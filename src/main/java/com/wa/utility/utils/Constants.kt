/*
 * Holds app-wide values in one companion object: a backend base URL, bundle and intent argument
 * keys, SETTING_ and NOTIFY_ string keys, file paths, and auto-response type codes. Every path is
 * built from Environment.getExternalStorageDirectory once, when the companion is first
 * initialized. Several members are var, and two are mutable lists, so they act as global state
 * shared by every caller.
 */
package com.wa.utility.utils

import android.os.Environment

import java.io.File

class Constants {

    companion object {
        const val BASE_URL = "https://app-backend.example/API/v1/"

        const val WhatsApp_PACKAGE = "com.whatsapp"
        const val RECEIVED = "isReceived"
        const val EXTRA_CATEGORY_DATE = "CategoryData"
        var ISUPLOAD = false
        var TIME_OUT: Long = 60


        /**
         * Each of these is one fixed file directly under the external storage root.
         */
        val DOWNLOADFILE =
            File(Environment.getExternalStorageDirectory().absolutePath + "/download.png")
        /**
         * Unlike the neighbouring File values, this is a String prefix with no extension.
         */
        val DOWNLOADFILEURL = Environment.getExternalStorageDirectory().absolutePath + "/download"
        val DOWNLOADVIDEOFILE =
            File(Environment.getExternalStorageDirectory().absolutePath + "/download.mp4")
        val WALLPAPERDOWNLOADFILE =
            File(Environment.getExternalStorageDirectory().absolutePath + "/wallpaper.png")


        const val SETTING_ISADMOBSHOW = "admob"
        const val SETTING_ISFACEBOOKSHOW = "facebook"
        const val SETTING_APP_VERSION = "app_version"
        const val SETTING_ADS_SHOW_RATIO = "ads_show_ratio"
        const val SETTING_FULLSCREEN_AFTER_STATUS = "fs_after_status"
        const val SETTING_IS_FORCE_UPDATE = "is_force_update"
        const val SHARE_LINK = "Shared via: "

        const val NOTIFY_ID = "id"
        const val NOTIFY_LIKE = "like"
        const val NOTIFY_IS_LIKE = "is_like"
        const val NOTIFY_DELETE = "delete"
        const val NOTIFY_TRENDING_DATA = "trending_data"

        /**
         * ArrayList permits duplicates, so uniqueness must be kept by whoever adds entries;
         * contents last for the process lifetime.
         */
        val ADDIDLISTUNIQUE: ArrayList<String> = ArrayList()
        val ADDSUBCATIDLISTUNIQUE: ArrayList<String> = ArrayList()

        var ARG_VIDEO_PATH = "videopath"

        /**
         * These paths end with a slash so file names can be appended directly.
         */
        val ROOT_FILE_PATH =
            Environment.getExternalStorageDirectory().absolutePath + "/RecoverData/"

        val WHATSAPP_IMAGE_PATH =
            Environment.getExternalStorageDirectory().absolutePath + "/whatsApp/Media/WhatsApp Images/"
        val WHATSAPP_VIDEO_PATH =
            Environment.getExternalStorageDirectory().absolutePath + "/whatsApp/Media/WhatsApp Video/"

        val WHATSAPP_IMAGE_PATH_SENT =
            Environment.getExternalStorageDirectory().absolutePath + "/whatsApp/Media/WhatsApp Images/Sent/"
        val WHATSAPP_VIDEO_PATH_SENT =
            Environment.getExternalStorageDirectory().absolutePath + "/whatsApp/Media/WhatsApp Video/Sent/"

        var ARG_TYPE = "type"
        /**
         * This has the same value as NOTIFY_ID, so both keys address one entry in a shared map or
         * bundle.
         */
        var ARG_SELECTED_ID = "id"
        var STATUS_DATA = "status_data"

        /**
         * The four codes are distinct ints from 1 to 4, but as var they can be reassigned at
         * runtime.
         */
        var AUTO_RESPONSE_TYPE_NAME = 1
        var AUTO_RESPONSE_TYPE_MESSAGE = 2
        var AUTO_RESPONSE_TYPE_UNKNOWN_NUMBER = 3
        var AUTO_RESPONSE_TYPE_COMMON_MESSAGE = 4
        var ARG_RULE = "rule"

    }
}
