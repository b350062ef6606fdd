/*
 * Loads one native ad from either the Facebook Audience Network or AdMob and renders it into a
 * caller's FrameLayout. loadNativeAd picks the network from the saved ad type and the remote
 * "admob" and "facebook" switches, and a Facebook load error falls back to AdMob when AdMob is
 * enabled. A loaded ad reaches populateFBAds or populateAdmobAds, which replace the container's
 * children with a freshly inflated ad layout. Clicks on either network raise a persisted click
 * counter, and the click and loaded callbacks live in the companion object, so they are shared by
 * all instances and cleared after firing once.
 */
package com.wa.utility.utils

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.wa.utility.R
import com.wa.utility.WhatsApp
import com.wa.utility.data.pref.AppPref
import com.wa.utility.databinding.LayoutNativeFbAdsBinding

class NativeAdsLoader(
        val context: Context
) {
    private val inflater: LayoutInflater
    /**
     * Resolved on first use from the application singleton, so constructing the loader does not
     * touch preferences.
     */
    val pref: AppPref by lazy {
        WhatsApp.getInstance().appPreferencesHelper
    }

    init {
        inflater = LayoutInflater.from(context)
    }

    /**
     * A missing settings map or a missing "admob" key counts as "1", so AdMob is on by default and
     * only another stored value such as "0" turns it off.
     */
    private fun canShowAdMob(): Boolean {
        return ((pref.getSettingsData()?.get("admob") ?: "1") == "1")
    }

    /**
     * Same rule as canShowAdMob, applied to the "facebook" key.
     */
    private fun canShowFB(): Boolean {
        return ((pref.getSettingsData()?.get("facebook") ?: "1") == "1")
    }

    /**
     * On the AdMob path the ad is shown only if onAdsLoaded returns true for it; showImage
     * controls whether the media or image area stays visible.
     */
    fun loadNativeAd(frameLayout: FrameLayout, isAddSpace: Boolean, onAdsLoaded: (Any, Int) -> Boolean = { _: Any, _: Int -> true }, showImage: Boolean = true) {

        // Stops only when Facebook is switched off and at least 3 clicks are stored, e.g. facebook
        // "0" with a count of 3 loads nothing, while facebook "1" ignores the count.
        if (!canShowFB() && pref.GetAdClick() >= 3) {
            return
        }
        // If the saved type matches neither enum name, or the chosen network is switched off,
        // nothing is requested; an AD_MOB type never falls back to Facebook here.
        if (pref.getShowAdType() == AdsType.FB.name && canShowFB()) {
            loadFbNativeAds(frameLayout, isAddSpace, onAdsLoaded, showImage)
        } else if (pref.getShowAdType() == AdsType.AD_MOB.name && canShowAdMob()) {
            loadAdMobNativeAds(frameLayout, isAddSpace, onAdsLoaded, showImage)
        }
    }

    /**
     * Ignores the saved ad type and the click count and checks only the Facebook switch; images
     * are always shown.
     */
    fun loadFbAd(frameLayout: FrameLayout, isAddSpace: Boolean, onAdsLoaded: (Any, Int) -> Boolean = { _: Any, _: Int -> true }) {
        if (canShowFB()) {
            loadFbNativeAds(frameLayout, isAddSpace, onAdsLoaded, true)
        }
    }

    /**
     * Creates a new NativeAd for each call, and the listener captures the container and flags so
     * the AdMob fallback and rendering target the same FrameLayout.
     */
    private fun loadFbNativeAds(frameLayout: FrameLayout, isAddSpace: Boolean, onAdsLoaded: (Any, Int) -> Boolean = { _: Any, _: Int -> true }, showImage: Boolean) {
        val adUnitId = context.getString(R.string.facebook_ads_id_native)
        val nativeAd = NativeAd(context, adUnitId)
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.e("NativeAd Fb", "Error" + adError.errorCode)
                // One fallback attempt with the same container and callback; AdMob failures are
                // only logged, so the two networks cannot call each other in a loop.
                if (canShowAdMob()) {
                    loadAdMobNativeAds(frameLayout, isAddSpace, onAdsLoaded, showImage)
                }

            }

            override fun onAdLoaded(ad: Ad) {
                // Ad loaded callback
                AppLogger.e("NativeAd Fb", "onAdLoaded")
                // Goes through populateAds, which dispatches on the NativeAd type to
                // populateFBAds.
                populateAds(nativeAd, frameLayout, isAddSpace, showImage)

            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                setAdClick()
                // The shared callback is read and cleared before it runs, so it fires once per
                // registration; a new callback set from inside it is kept.
                val function = didClick
                if (function != null) {
                    didClick = null
                    function.invoke()
                }
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
            }

            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
            }
        })

        // Request an ad
        nativeAd.loadAd()
    }

    /**
     * Read-then-write of the stored count; this is the value loadNativeAd compares against 3.
     */
    fun setAdClick() {
        pref.SetAdClick(pref.GetAdClick() + 1)
    }

    /**
     * Takes Any so the object handed to onAdsLoaded can be passed back later; any type other than
     * the two native ad classes is ignored.
     */
    fun populateAds(mNativeAds: Any, frameLayout: FrameLayout, isAddSpace: Boolean, showImage: Boolean) {
        if (mNativeAds is NativeAd) {
            populateFBAds(mNativeAds, frameLayout, isAddSpace, showImage)
        } else if (mNativeAds is NativeAppInstallAd) {
            populateAdmobAds(mNativeAds, frameLayout, isAddSpace, showImage)
        }
    }

    private fun populateFBAds(nativeAd: NativeAd?, adViewContainer: FrameLayout, isAddSpace: Boolean, showImage: Boolean) {

        if (nativeAd == null) return

        // Detaches views registered earlier for this ad before it is bound to the new layout
        // below.
        nativeAd.unregisterView()
        // Inflated without attaching, because the container's old children are removed first and
        // the unit is added by hand.
        val mNativeAdsBinding: LayoutNativeFbAdsBinding = DataBindingUtil.inflate(inflater, R.layout.layout_native_fb_ads, adViewContainer, false)

        adViewContainer.visibility = View.VISIBLE
        adViewContainer.removeAllViews()
        adViewContainer.addView(mNativeAdsBinding.adUnit)

        // Add the AdChoices icon
        val adChoicesView = AdChoicesView(context, nativeAd, true)
        adChoicesView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite))
        val layoutParams = adChoicesView.layoutParams
        adChoicesView.layoutParams = layoutParams
        // Index 0 places the AdChoices icon before the other children of the ad unit.
        mNativeAdsBinding.adUnit.addView(adChoicesView, 0)

        // Set the Text.
        mNativeAdsBinding.nativeAdTitle.text = nativeAd.advertiserName
        mNativeAdsBinding.nativeAdBody.text = nativeAd.adBodyText
        mNativeAdsBinding.nativeAdSocialContext.text = nativeAd.adSocialContext
        // INVISIBLE keeps the button's space so the layout does not shift when there is no call to
        // action.
        mNativeAdsBinding.nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        mNativeAdsBinding.nativeAdCallToAction.text = nativeAd.adCallToAction
        mNativeAdsBinding.sponsoredLabel.text = nativeAd.sponsoredTranslation

        try {
            // With showImage false the media view is GONE but is still passed to
            // registerViewForInteraction below.
            mNativeAdsBinding.nativeAdMedia.visibility = if (showImage) View.VISIBLE else View.GONE
        } catch (e: Exception) {
        }
        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()
        // Only the title and the call to action respond to clicks; body, icon and social text do
        // not.
        clickableViews.add(mNativeAdsBinding.nativeAdTitle)
        clickableViews.add(mNativeAdsBinding.nativeAdCallToAction)

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                mNativeAdsBinding.adUnit,
                mNativeAdsBinding.nativeAdMedia,
                mNativeAdsBinding.nativeAdIcon,
                clickableViews)

    }

    /**
     * Video options, muted at start, are attached only when showImage is true; otherwise the SDK
     * defaults apply.
     */
    private fun loadAdMobNativeAds(frameLayout: FrameLayout, isAddSpace: Boolean, onAdsLoaded: (Any, Int) -> Boolean, showImage: Boolean) {
        // Instantiate an AdLoader.Builder object.
        val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()
        val adOptionsBuilder = NativeAdOptions.Builder()
        if (showImage) {
            adOptionsBuilder.setVideoOptions(videoOptions)
        }
        val adOptions = adOptionsBuilder.build()
        val builder = AdLoader.Builder(context, context.getString(R.string.admob_native_ad))
                .forAppInstallAd { nativeAd ->
                    if (onAdsLoaded.invoke(nativeAd, 1)) {
                        // The shared loaded callback fires once with true and is then cleared; a
                        // failed load never calls it.
                        if (onAdsLoad != null) {
                            onAdsLoad?.invoke(true)
                            onAdsLoad = null
                        }
                        populateAdmobAds(nativeAd, frameLayout, isAddSpace, showImage)

                    }

                }

                .withAdListener(object : AdListener() {
                    override fun onAdClicked() {
                        super.onAdClicked()
                        setAdClick()
                        val function = didClick
                        if (function != null) {
                            didClick = null
                            function.invoke()
                        }
                    }

                    // Failure is only logged: the container keeps its previous content and no
                    // Facebook fallback is tried.
                    override fun onAdFailedToLoad(errorCode: Int) {
                        super.onAdFailedToLoad(errorCode)
                        // Handle the failure by logging, altering the UI, and so on.
                        Log.e("NativeAd Admob", "Native AdMob failed to load: $errorCode")
                    }
                })
                .withNativeAdOptions(adOptions)
                .build()

        // Start loading the ad in the background.
        builder.loadAd(AppGlobal.getNewAdRequest())
    }

    /**
     * Stored in the companion object, so the last callback set by any instance wins; returns this
     * for chaining, as in setNativeClickListener { }.loadNativeAd(...).
     */
    fun setNativeClickListener(didClick: () -> Unit): NativeAdsLoader {
        NativeAdsLoader.didClick = didClick
        return this
    }

    /**
     * Same sharing rule as the click listener: one pending loaded callback for all instances.
     */
    fun setIsAdLoaded(isAdLoaded: (adLoaded: Boolean) -> Unit): NativeAdsLoader {
        NativeAdsLoader.onAdsLoad = isAdLoaded
        return this
    }

    /**
     * Any exception during rendering is caught and logged, which can leave the container visible
     * with the old views already removed.
     */
    private fun populateAdmobAds(nativeAppInstallAd: NativeAppInstallAd, adViewContainer: FrameLayout, isAddSpace: Boolean, vararg showImage: Boolean) {
        try {
            val adView : NativeAppInstallAdView= LayoutInflater.from(context)
                    .inflate(R.layout.layout_native_admob_ads, null) as NativeAppInstallAdView

            adViewContainer.visibility = View.VISIBLE
            adViewContainer.removeAllViews()
            // Margins here are raw pixels, 10 above and below, and apply only to the AdMob layout.
            if (isAddSpace) {
                val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                lp.setMargins(0, 10, 0, 10)
                adView.layoutParams = lp
            }
            adViewContainer.addView(adView)
            // Get the video controller for the ad. One will always be provided, even if the ad doesn't have a video asset.
            val vc = nativeAppInstallAd.videoController

            // Asset views must be assigned to the NativeAppInstallAdView so the SDK can track them
            // once setNativeAd is called.
            adView.headlineView = adView.findViewById<View>(R.id.appinstall_headline)
            adView.callToActionView = adView.findViewById<View>(R.id.appinstall_call_to_action)
            adView.iconView = adView.findViewById<View>(R.id.appinstall_app_icon)
            adView.priceView = adView.findViewById<View>(R.id.appinstall_price)
            adView.starRatingView = adView.findViewById<View>(R.id.appinstall_stars)
            adView.storeView = adView.findViewById<View>(R.id.appinstall_store)
            (adView.headlineView as TextView).text = nativeAppInstallAd.headline
            (adView.callToActionView as TextView).text = nativeAppInstallAd.callToAction
            if (nativeAppInstallAd.icon != null) {

                (adView.iconView as ImageView).setImageDrawable(nativeAppInstallAd.icon.drawable)
            }

            val mediaView = adView.findViewById<com.google.android.gms.ads.formats.MediaView>(R.id.appinstall_media)
            val imageView: ImageView = adView.findViewById<ImageView>(R.id.appinstall_image)

            // Video ads use the MediaView and hide the image; otherwise the first image, if any,
            // is shown and the MediaView is hidden.
            if (vc.hasVideoContent()) {
                adView.mediaView = mediaView
                imageView.visibility = View.GONE
            } else {
                adView.imageView = imageView
                mediaView.visibility = View.GONE
                if (nativeAppInstallAd.images.size > 0) {
                    imageView.setImageDrawable(nativeAppInstallAd.images.get(0).drawable)

                }
            }
            AppLogger.e("tag", "isShowImage " + showImage[0])
            // A false showImage hides both media areas regardless of the video choice above.
            if (showImage.isNotEmpty() && !showImage[0]) {
                AppLogger.e("tag", "isShowImage imagegone")
                mediaView.visibility = View.GONE
                imageView.visibility = View.GONE
            }

            // Missing price, store or rating is made INVISIBLE rather than GONE, so the row keeps
            // its size.
            if (nativeAppInstallAd.price == null) {
                adView.priceView.visibility = View.INVISIBLE
            } else {
                adView.priceView.visibility = View.VISIBLE
                (adView.priceView as TextView).text = nativeAppInstallAd.price
            }

            if (nativeAppInstallAd.store == null) {
                adView.storeView.visibility = View.INVISIBLE
            } else {
                adView.storeView.visibility = View.VISIBLE
                (adView.storeView as TextView).text = nativeAppInstallAd.store
            }

            if (nativeAppInstallAd.starRating == null) {
                adView.starRatingView.visibility = View.INVISIBLE
            } else {
                (adView.starRatingView as RatingBar).rating = nativeAppInstallAd.starRating.toFloat()
                adView.starRatingView.visibility = View.VISIBLE
            }
            // Called last so the SDK binds the ad to the asset views assigned above.
            adView.setNativeAd(nativeAppInstallAd)
        } catch (e: Exception) {
            AppLogger.e("exception", "error=>" + e.localizedMessage)
        }

    }

    companion object {
        /**
         * Static-like holders: a lambda stays here, with anything it captures, until it fires or
         * is replaced.
         */
        private var didClick: (() -> Unit)? = null
        private var onAdsLoad: ((adLoaded: Boolean) -> Unit)? = null
    }


}
