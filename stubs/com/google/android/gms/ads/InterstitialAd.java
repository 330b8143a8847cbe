// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads), which no version
// served here holds. An ad service is not rebuilt: the ad reports itself loaded after loadAd, and
// show uses it up.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
    }
}
