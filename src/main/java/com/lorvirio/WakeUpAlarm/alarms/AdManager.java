package com.lorvirio.WakeUpAlarm.alarms;

import android.content.Context;

import com.lorvirio.WakeUpAlarm.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Keeps one shared ad. Each new AdManager replaces it, so getNativeAd returns the ad built by the
 * latest constructor call.
 */
public class AdManager {


    private static NativeExpressAdView ad;
    public static String adUnit="YOUR_AD_UNIT_ID";

    public AdManager(Context context){
        createAd(context);
    }

    private void createAd(Context context){
        ad = new NativeExpressAdView(context);
        ad.setAdUnitId(adUnit);
        // The 320 by 250 size is in density-independent pixels, as AdSize takes them.
        ad.setAdSize(new AdSize(320, 250));
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(context.getResources().getString(R.string.md5_hash_id_huawei_G620S))
                .addTestDevice(context.getResources().getString(R.string.md5_hash_id_one_plus_one))
                .addTestDevice(context.getResources().getString(R.string.md5_hash_id_samsung_SII))
                .build();
        // Start loading the ad in the background.
        ad.loadAd(adRequest);
    }


    /**
     * Returns null until an AdManager has been constructed. Otherwise the ad may still be loading
     * when it is returned.
     */
    public static NativeExpressAdView getNativeAd(){
        return ad;
    }

}
