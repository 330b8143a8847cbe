// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads), which no version served
// here holds. An ad service is not rebuilt: this only lets the app's code run.
package com.google.android.gms.ads;

public final class AdSize {
    final int widthDp;
    final int heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
