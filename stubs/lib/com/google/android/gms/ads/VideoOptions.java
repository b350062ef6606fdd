// Stand-in for Google Mobile Ads' VideoOptions (com.google.android.gms.ads, not served here): options are taken and dropped; no video is ever played.
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
