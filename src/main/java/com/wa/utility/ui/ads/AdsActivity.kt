package com.wa.utility.ui.ads

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.wa.utility.R

/**
 * only for testing purpose
 */
class AdsActivity : AppCompatActivity() {
    // mInterstitialAd in AdsActivity class
    private lateinit var mInterstitialAd: InterstitialAd

    // OnCreate Method
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads)
        // The ad is tied to this activity's lifetime, and onAdLoaded shows it as soon as it
        // arrives.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-3940256099942544/1033173712"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            // Called when an ad is loaded.
            override fun onAdLoaded() {
                // Call show() to display the InterstitialAd when the ad is loaded
                mInterstitialAd.show()
            }

            // Called when an ad request failed.
            override fun onAdFailedToLoad(errorCode: Int) {
                // A failed load keeps the activity open. Only closing a shown ad finishes it.
                Toast.makeText(this@AdsActivity,
                        getString(R.string.fail_to_load),
                        Toast.LENGTH_SHORT).show()
                // The error code goes only to the log, not to the toast.
                Log.e("Fail", "Code: $errorCode")
            }

            // Called when an ad opens an overlay that covers the screen.
            override fun onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            // Called when an ad leaves the app; for example, by clicking on it.
            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            // Called when an Interstitial Ad is closed
            override fun onAdClosed() {
                Toast.makeText(this@AdsActivity, getString(R.string.closed), Toast.LENGTH_SHORT).show()
                // Closing the ad also ends the activity, so this screen shows at most one
                // interstitial.
                finish()
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks the ad.
            }
        }
    } // onCreate method end
    // End of AdsActivity class
}
