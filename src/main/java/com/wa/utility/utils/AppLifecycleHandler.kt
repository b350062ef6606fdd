/*
 * Turns activity resume and memory-trim callbacks into foreground and background reports for one
 * delegate. A flag makes foreground fire once per return rather than on every resume. The instance
 * has to be registered for both kinds of callback, or one of the two reports never comes.
 */
package com.wa.utility.utils

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle

/**
 * Registered both as activity lifecycle callbacks and as component callbacks. The first activity
 * resumed after the UI was hidden reports foreground; TRIM_MEMORY_UI_HIDDEN reports background.
 */
class AppLifecycleHandler(private val lifecycleDelegate: LifecycleDelegate) :
    Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Starts false, so the first resume after creation reports foreground. Only onTrimMemory sets
     * it back to false.
     */
    private var appInForeground = false

    interface LifecycleDelegate {
        fun onAppBackgrounded()
        fun onAppForegrounded()
    }

    /**
     * While the flag is true, further resumes report nothing, for example when moving from one
     * activity to another.
     */
    override fun onActivityResumed(activity: Activity) {
        if (!appInForeground) {
            appInForeground = true
            lifecycleDelegate.onAppForegrounded()
        }
    }

    /**
     * Any other trim level leaves the flag alone and reports nothing.
     */
    override fun onTrimMemory(level: Int) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            appInForeground = false
            lifecycleDelegate.onAppBackgrounded()
        }
    }

    /**
     * The remaining callbacks are required by the two interfaces and do nothing.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onConfigurationChanged(newConfig: Configuration) {}

    override fun onLowMemory() {}
}
