// Stand-in for Google Mobile Ads' NativeAppInstallAd (com.google.android.gms.ads.formats, not served here): a plain holder of the values given to its constructor (none is ever loaded here); never has video.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    private final CharSequence headline;
    private final CharSequence callToAction;
    private final NativeAd.Image icon;
    private final List<NativeAd.Image> images;
    private final CharSequence price;
    private final CharSequence store;
    private final Double starRating;
    private final VideoController videoController = new VideoController();

    /**
     * This class is public and concrete here so tests can build an ad; in Google Mobile Ads it is
     * abstract and instances come only from the SDK.
     */
    public NativeAppInstallAd(CharSequence headline, CharSequence callToAction, NativeAd.Image icon,
                              List<NativeAd.Image> images, CharSequence price, CharSequence store,
                              Double starRating) {
        this.headline = headline;
        this.callToAction = callToAction;
        this.icon = icon;
        this.images = images;
        this.price = price;
        this.store = store;
        this.starRating = starRating;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public List<NativeAd.Image> getImages() {
        return images;
    }

    public CharSequence getPrice() {
        return price;
    }

    public CharSequence getStore() {
        return store;
    }

    public Double getStarRating() {
        return starRating;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
