package com.wa.utility.utils

import android.util.Log

/**
 * Writes to android.util.Log under the given tag.
 */
object AppLogger {

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
