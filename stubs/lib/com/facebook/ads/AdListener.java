// Stand-in for Audience Network's AdListener (com.facebook.ads, not served here): the callbacks shared by the ad listeners.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
