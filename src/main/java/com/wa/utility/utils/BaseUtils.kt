/*
 * Holds a weak reference to the Context passed to init and hands out its application context;
 * reading context before init throws IllegalArgumentException.
 */
package com.wa.utility.utils

import android.content.Context
import java.lang.ref.WeakReference

object BaseUtils {

    private var mWeakReferenceContext: WeakReference<Context>? = null
    val context: Context
        get() {
            if (mWeakReferenceContext == null) {
                throw IllegalArgumentException(ERROR_INIT)
            }
            // If the referenced Context has been garbage-collected, get() returns null and the !!
            // throws NullPointerException.
            return mWeakReferenceContext!!.get()!!.applicationContext
        }

    private const val ERROR_INIT = "Initialize BaseUtils with invoke init()"

    fun init(ctx: Context) {
        mWeakReferenceContext = WeakReference(ctx)
    }

}
