// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), which no version served
// here holds. An ad service is not rebuilt: this only lets the app's code run.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
