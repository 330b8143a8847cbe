package com.lorvirio.WakeUpAlarm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part for the store under Robolectric: registers the com.android.vending
 * package and binds the billing stand-in for IabHelper's bind intent.
 */
public class StoreHost {
    /** The store, answering unpaid. */
    public static StandInBillingService install() {
        return install(new StandInBillingService());
    }

    public static StandInBillingService install(StandInBillingService service) {
        noPlayServices();
        installPackage("com.android.vending");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
        return service;
    }

    /**
     * No Google Play services: the Facebook SDK's advertising-id lookup is refused at once (else
     * Robolectric connects it to a null binder, which it cannot take).
     */
    public static void noPlayServices() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Registers an installed package by name (the store without its service, or another app). */
    public static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The price that the store answers for a SKU, as the app should show it. */
    public static String price(StandInBillingService store, String sku) throws Exception {
        Bundle ask = new Bundle();
        ask.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Collections.singletonList(sku)));
        return new JSONObject(store.getSkuDetails(3, "", "inapp", ask).getStringArrayList("DETAILS_LIST").get(0))
                .getString("price");
    }

    /** Runs the main looper until a worker's answer (the billing worker's, say) has arrived: condition true, or 5 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Test code only: a store that reports these SKUs as owned, each purchase with the given signature. */
    public static class PaidBillingService extends StandInBillingService {
        public PaidBillingService(String signature, String... skus) {
            mSignature = signature;
            for (String sku : skus) mOwned.add(sku);
        }
    }
}
