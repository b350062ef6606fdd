// Stand-in for Google Mobile Ads' RequestConfiguration (com.google.android.gms.ads, not served here): test device ids are taken and dropped.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    private RequestConfiguration() {
    }

    public Builder toBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
