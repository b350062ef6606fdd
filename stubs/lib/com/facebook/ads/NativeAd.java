// Stand-in for Audience Network's NativeAd (com.facebook.ads, not served here): loadAd answers onError(this, AdError.NO_FILL) on the main looper; the texts are the ones given to the second constructor (null otherwise); views are registered for nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private final String advertiserName;
    private final String adBodyText;
    private final String adSocialContext;
    private final String adCallToAction;
    private final String sponsoredTranslation;
    private NativeAdListener adListener;

    public NativeAd(Context context, String placementId) {
        this(context, placementId, null, null, null, null, null);
    }

    public NativeAd(Context context, String placementId, String advertiserName, String adBodyText,
                    String adSocialContext, String adCallToAction, String sponsoredTranslation) {
        this.advertiserName = advertiserName;
        this.adBodyText = adBodyText;
        this.adSocialContext = adSocialContext;
        this.adCallToAction = adCallToAction;
        this.sponsoredTranslation = sponsoredTranslation;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public String getAdSocialContext() {
        return adSocialContext;
    }

    /**
     * True only when a call-to-action text was given to the seven-argument constructor, so always
     * false with the two-argument one; the SDK answers from the loaded ad.
     */
    public boolean hasCallToAction() {
        return adCallToAction != null;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public String getSponsoredTranslation() {
        return sponsoredTranslation;
    }

    public void registerViewForInteraction(View view, View mediaView, View adIconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
