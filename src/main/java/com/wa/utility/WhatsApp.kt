/*
 * Runs once at process start to set up crash reporting, shared utilities, the preferences store,
 * app-wide lifecycle tracking, the local database, Firebase and the ad SDKs. It keeps itself in a
 * companion field so code without a Context can reach it, for example the request interceptor that
 * reads the stored token. The lifecycle handler calls back into onAppBackgrounded and
 * onAppForegrounded, and both pass through to setUserOnlineStatus. getInstance works only after
 * onCreate has stored the instance.
 */
package com.wa.utility

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.crashlytics.android.Crashlytics
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.wa.utility.data.pref.AppPref
import com.wa.utility.database.RecoverDao
import com.wa.utility.utils.AppLifecycleHandler
import com.wa.utility.utils.AppLogger
import com.wa.utility.utils.BaseUtils
import com.wa.utility.utils.InterstitialAds

import io.fabric.sdk.android.Fabric

class WhatsApp : MultiDexApplication(), AppLifecycleHandler.LifecycleDelegate {
    var database: RecoverDao.RecoverDataBase? = null
    lateinit var appPreferencesHelper: AppPref
        private set
    private lateinit var lifeCycleHandler: AppLifecycleHandler
    lateinit var ads: InterstitialAds
        private set

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        // Stored before the rest of setup, so anything reached from the calls below can already
        // use getInstance.
        mInstance = this
        Fabric.with(this, Crashlytics())
        BaseUtils.init(this)

        appPreferencesHelper = AppPref(this, getString(R.string.app_name))
        lifeCycleHandler = AppLifecycleHandler(this)
        // One handler object is registered for both component callbacks and activity lifecycle
        // callbacks, so it sees memory events as well as activity transitions.
        registerLifecycleHandler(lifeCycleHandler)
        // The field stays nullable, and getBeoShopDao hands out this same reference.
        database = RecoverDao.RecoverDataBase.getInstance(this)
        FirebaseApp.initializeApp(this)
        MobileAds.initialize(this, getString(R.string.admob_app_id))

        AudienceNetworkAds.initialize(this);

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        // Created last, after both ad SDKs have been initialized above.
        ads = InterstitialAds(this)
    }

    override fun onAppBackgrounded() {
        //App in background
        AppLogger.e("Tag", "onAppBackgrounded")
        setUserOnlineStatus(false)

    }

    override fun onAppForegrounded() {
        //App in foreground
        AppLogger.e("Tag", "onAppForegrounded")
        setUserOnlineStatus(true)
    }

    private fun registerLifecycleHandler(lifeCycleHandler: AppLifecycleHandler) {
        registerComponentCallbacks(lifeCycleHandler)
        registerActivityLifecycleCallbacks(lifeCycleHandler)
    }

    fun getBeoShopDao(): RecoverDao.RecoverDataBase? {
        return database
    }

    private fun setUserOnlineStatus(isConnect: Boolean) {
    }


    companion object {
        private lateinit var mInstance: WhatsApp
        /**
         * Reading a lateinit property before onCreate assigns it throws
         * UninitializedPropertyAccessException, so calls made before the Application exists fail.
         */
        @Synchronized
        fun getInstance(): WhatsApp {
            return mInstance
        }
    }
}
