// Stand-in for Audience Network's AdSettings (com.facebook.ads, not served here): test devices are taken and dropped.
package com.facebook.ads;

public class AdSettings {

    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
    }
}
