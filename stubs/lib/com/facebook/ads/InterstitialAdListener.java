// Stand-in for Audience Network's InterstitialAdListener (com.facebook.ads, not served here): AdListener plus the interstitial's display callbacks.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
