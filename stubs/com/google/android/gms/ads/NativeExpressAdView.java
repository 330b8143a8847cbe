// Stand-in for Google Mobile Ads' NativeExpressAdView (com.google.android.gms.ads), which no version
// served here holds. An ad service is not rebuilt: the view shows a plain "Ad" box of the given
// size and tells its listener it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class NativeExpressAdView extends TextView {
    private AdSize mAdSize;
    private AdListener mAdListener;
    private boolean mLoaded;

    public NativeExpressAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
        if (mLoaded && listener != null) listener.onAdLoaded();
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
        if (mAdListener != null) mAdListener.onAdLoaded();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (mAdSize.widthDp * density), widthMeasureSpec),
                resolveSize((int) (mAdSize.heightDp * density), heightMeasureSpec));
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
