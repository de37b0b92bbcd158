/*
 * Stand-in for the ad SDK's request, which no package registry here serves. No ad is ever asked
 * for, so the test device ids that MainActivity names are not kept.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
