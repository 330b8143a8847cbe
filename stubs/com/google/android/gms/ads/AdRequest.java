// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which no version served
// here holds. An ad service is not rebuilt: this only lets the app's code run.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
