// Stand-in for Google Mobile Ads' formats.NativeAd (com.google.android.gms.ads.formats, not served here): base of the native ad models; Image holds a drawable.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
