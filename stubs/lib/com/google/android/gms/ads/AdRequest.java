// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads, not served here): an empty request; ERROR_CODE_NO_FILL is the answer every load gets.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
