// Stand-in for Audience Network's NativeAdListener (com.facebook.ads, not served here): AdListener plus the media-downloaded callback.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
