/*
 * Exercises the app's ad code under Robolectric with native graphics. The first test loads
 * interstitials and a native ad against whatever the ad SDKs answer in this runtime, and expects
 * nothing shown and nothing added. The second test hands populateAds a ready Facebook ad, then an
 * AdMob app-install ad, and reads back the views it built. Each test calls TestApp.prepare first,
 * so the database, prefs and storage belong to the current application. Both ads go into the same
 * frame, so a childCount of 1 after the second call shows it replaced the first ad rather than
 * adding to it.
 */
package com.wa.utility.statuses

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.facebook.ads.AdChoicesView
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.wa.utility.R
import com.wa.utility.TestApp
import com.wa.utility.statuses.StatusTestSupport.app
import com.wa.utility.utils.AdsType
import com.wa.utility.utils.NativeAdsLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The ad loaders against the no-fill stand-ins, and populateAds with an ad in hand. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdsTest {
    @Test
    fun loadersAnswerNoFillWithoutShowingAnything() {
        TestApp.prepare()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val frame = FrameLayout(activity)
        // Sets the ad type to FB before any loader runs, so the calls below take the path chosen
        // for that type.
        app.appPreferencesHelper.setShowAdType(AdsType.FB.name)
        app.ads.setUpAds(activity) // AdMob and FB interstitials
        NativeAdsLoader(activity).loadNativeAd(frame, true) // FB native, falling back to AdMob's
        // The condition is never true, so this just pumps the main looper for about 200 ms to let
        // the loaders' callbacks arrive; the false it returns is ignored.
        TestApp.idleUntil(200) { false }
        var shown: Boolean? = null
        // The callback must run before the next line: shown stays null if it is never called, and
        // null would fail the comparison with false.
        app.ads.showAds(true) { shown = it }
        assertEquals(false, shown)
        assertEquals(0, frame.childCount)
    }

    @Test
    fun populateAdsPutsEitherNetworksAdIntoTheFrame() {
        TestApp.prepare()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loader = NativeAdsLoader(activity)
        val frame = FrameLayout(activity)

        // The assertions tie the second string to the title view and the fifth to the
        // call-to-action view.
        loader.populateAds(com.facebook.ads.NativeAd(activity, "id", "Advertiser", "Body", "Social", "Install", "Sponsored"),
            frame, true, true)
        val unit = frame.getChildAt(0) as ViewGroup
        assertEquals(1, frame.childCount)
        // The AdChoices view is expected as the first child of the ad unit.
        assertTrue(unit.getChildAt(0) is AdChoicesView)
        assertEquals("Advertiser", unit.findViewById<TextView>(R.id.native_ad_title).text)
        assertEquals("Install", unit.findViewById<TextView>(R.id.native_ad_call_to_action).text)
        assertEquals(View.VISIBLE, unit.findViewById<View>(R.id.native_ad_media).visibility)

        // ColorDrawable(0) is fully transparent; only the identity of this drawable object is
        // checked on the image view.
        val image = NativeAd.Image(ColorDrawable(0))
        loader.populateAds(NativeAppInstallAd("Headline", "Get", null, listOf(image), null, "Store", 4.5),
            frame, true, true)
        val view = frame.getChildAt(0) as NativeAppInstallAdView
        assertEquals(1, frame.childCount)
        assertEquals("Headline", view.findViewById<TextView>(R.id.appinstall_headline).text)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.appinstall_price).visibility) // no price
        assertEquals("Store", view.findViewById<TextView>(R.id.appinstall_store).text)
        // RatingBar stores a float, so the 4.5 given to the ad is compared as 4.5f.
        assertEquals(4.5f, view.findViewById<RatingBar>(R.id.appinstall_stars).rating)
        assertEquals(image.drawable, view.findViewById<ImageView>(R.id.appinstall_image).drawable)
        assertEquals(View.GONE, view.findViewById<View>(R.id.appinstall_media).visibility) // no video: the image shows
    }
}
