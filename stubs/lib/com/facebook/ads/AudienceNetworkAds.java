// Stand-in for Audience Network's AudienceNetworkAds (com.facebook.ads, not served here): initialize does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
