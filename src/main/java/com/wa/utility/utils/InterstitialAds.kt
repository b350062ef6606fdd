/*
 * Loads an AdMob and a Facebook interstitial side by side and shows one of them on request,
 * reporting the outcome through a callback. setUpAds must run first, because it creates both ads
 * and starts their first load. Before that, showAds finds nothing loaded and answers false.
 * showAds picks the preferred network from the saved ad type and falls back to the other. The
 * callbacks live in the companion object, so every instance and both listeners share the ones set
 * most recently.
 */
package com.wa.utility.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.wa.utility.R
import com.wa.utility.WhatsApp
import com.wa.utility.data.pref.AppPref

class InterstitialAds(val context: Context) {

    val pref: AppPref by lazy {
        WhatsApp.getInstance().appPreferencesHelper
    }

    private var adMobAds: InterstitialAd? = null
    private var fbAds: com.facebook.ads.InterstitialAd? = null

    private var adMobInterstitialId = context.getString(R.string.admob_interstitial_ad_id)
    private var fbPlacementId = context.getString(R.string.facebook_ads_id_interstitial)
    private var unityPlacementId = "video"

    val TAG = "InterstitialAds"

    private val adMobAdsListener = object : AdListener() {
        // didShow fires once for one ad: on click, which clears it, or else here on close. The next
        // ad is preloaded right away.
        override fun onAdClosed() {
            didShow?.invoke(true)
            requestAdMobAds()
            super.onAdClosed()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            Log.e(TAG, "onError AdMob errorCode = [" + errorCode + "]")
            super.onAdFailedToLoad(errorCode)
        }

        override fun onAdClicked() {
            didShow?.invoke(true)
            didShow = null
            super.onAdClicked()
        }
    }

    /**
     * A click fires didShow and clears both callbacks, so the dismiss that follows reports
     * nothing. A dismiss without a click fires didShow and reloads after one second.
     */
    private val fbAdsListener = object : InterstitialAdListener {
        override fun onAdLoaded(ad: Ad?) {
        }

        override fun onAdClicked(ad: Ad?) {
            didShow?.invoke(true)
            didShow = null
            didClick = null
        }

        override fun onError(ad: Ad?, adError: AdError?) {
            AppLogger.e(
                TAG,
                "onError FB errorCode = [" + adError?.errorCode + "], errorMessage = [" + adError?.errorMessage + "]"
            )
        }

        override fun onInterstitialDisplayed(ad: Ad?) {
        }

        override fun onInterstitialDismissed(ad: Ad?) {
            didShow?.invoke(true)
            // Handler() needs a looper on the current thread and throws without one; the catch
            // absorbs that, and the reload is then skipped.
            try {
                Handler().postDelayed({
                    requestFbAds()
                }, 1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onLoggingImpression(p0: Ad?) {}
    }

    private fun doShowAdMob(): Boolean = canShowAdMob()
    private fun doShowFb(): Boolean = canShowFB()

    /**
     * Missing settings or a missing "admob" key count as enabled, while any other value, such as
     * "0", turns AdMob off; the elvis binds before ==.
     */
    private fun canShowAdMob(): Boolean = pref.getSettingsData()?.get("admob") ?: "1" == "1"

    private fun canShowFB(): Boolean = pref.getSettingsData()?.get("facebook") ?: "1" == "1"

    fun setUpAds(activity: Activity) {
        setUpAdMob(activity)
        setUpFB(activity)
    }

    private fun setUpAdMob(context: Context) {
        adMobAds = InterstitialAd(context)
        adMobAds?.adUnitId = adMobInterstitialId
        adMobAds?.adListener = adMobAdsListener
        requestAdMobAds()
    }

    private fun setUpFB(context: Context) {
        fbAds = com.facebook.ads.InterstitialAd(context, fbPlacementId)
        fbAds?.setAdListener(fbAdsListener)
        requestFbAds()
    }

    private fun requestAdMobAds() {
        // Loads only when the ad is neither loading nor loaded, so calls from setup and onAdClosed
        // don't stack requests. With a null ad the call does nothing.
        if (adMobAds == null || !adMobAds!!.isLoading && !adMobAds!!.isLoaded) {
            val adRequest: AdRequest = AdUtils.adMobRequest()
            adMobAds?.loadAd(adRequest)
        }
    }

    internal fun requestFbAds() {
        fbAds?.loadAd()
    }

    companion object {
        private var didClick: (() -> Unit)? = null
        private var didShow: ((Boolean) -> Unit)? = null
    }

    fun setClickListener(didClick: () -> Unit): InterstitialAds {
        Companion.didClick = didClick
        return this
    }

    fun showAds(doShow: Boolean = true, didShow: (Boolean) -> Unit) {
        Companion.didShow = didShow
        // didShow is stored before this check. Without a click listener, a GetAdClick value of 3
        // or more skips the ad: 2 still shows, 3 answers false.
        if (!doShow || (didClick == null && pref.GetAdClick() >= 3)) {
            didShow(false)
            return
        }
        Log.e("tag", "isAdLoad++" + adMobAds?.isLoaded)
        val typ = pref.getShowAdType()
        // AD_MOB tries AdMob first and falls back to Facebook, and FB reverses that order. A
        // network qualifies only if its setting is on and an ad is already loaded; otherwise false
        // is sent at once.
        when(typ) {
            AdsType.NONE.name -> {
                didShow(false)
            }
            AdsType.AD_MOB.name -> {
                if (doShowAdMob() && adMobAds?.isLoaded == true) {
                    showMsg(false)
                    return
                } else if (doShowFb() && fbAds?.isAdLoaded == true) {
                    showMsg(true)
                } else
                    didShow(false)
            }
            AdsType.FB.name -> {
                if (doShowFb() && fbAds?.isAdLoaded == true) {
                    showMsg(true)
                } else if (doShowAdMob() && adMobAds?.isLoaded == true) {
                    showMsg(false)
                    return
                } else
                    didShow(false)
            }
        }
    }

    private fun showMsg(isFb: Boolean) {
        Toast.makeText(context, context.getString(R.string.showing_ads),
            Toast.LENGTH_SHORT).show()
        // The ad opens 500 ms after the toast. Its result arrives later through the listeners, not
        // from here.
        Handler().postDelayed({
            if (isFb)
                fbAds?.show()
            else
                adMobAds?.show()
        }, 500)
    }
}
