package com.wa.utility.utils

/**
 * The connection check of AppGlobal, made with the application context held by BaseUtils.
 */
object NetworkUtil {

    fun isNetworkAvailable(): Boolean {
        return AppGlobal.isNetworkConnected(BaseUtils.context)
    }
}
