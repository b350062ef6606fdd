// Stand-in for Google Mobile Ads' VideoController (com.google.android.gms.ads, not served here): an ad here never has video content.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
