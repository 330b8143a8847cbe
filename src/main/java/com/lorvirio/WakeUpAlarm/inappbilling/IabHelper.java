/*
 * Every call after setup goes through the binder that onServiceConnected stores in mService, and
 * the two async methods copy that reference before their worker thread starts. Each query or
 * consume gets its own new thread and hands its result to mHandler, so all listeners except the
 * setup-failure and purchase-launch error paths run on the main thread. Only one purchase flow is
 * tracked at a time: launchPurchaseFlow records a request code and listener, and
 * handleActivityResult reads and clears them. dispose unbinds, drops the binder and forgets any
 * pending purchase.
 */
package com.lorvirio.WakeUpAlarm.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.lorvirio.WakeUpAlarm.Log;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service (interface version 3, in-app products) for one screen:
 * startSetup binds it, the queries and the consume run on a worker thread and report on the main
 * thread, and the purchase flow ends in handleActivityResult. A purchase counts only when its
 * signature verifies against the public key given here; any other purchase is dropped.
 */
public class IabHelper {
    /**
     * The non-negative codes mirror store responses; the negative ones are set only by this class,
     * for failures found on this side of a call.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    // The store's purchase screen ended with neither OK nor cancel: the order itself went wrong.
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * startSetup restricts this action with setPackage(STORE_PACKAGE), so the bind resolves only
     * to a service in that package.
     */
    static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    static final String STORE_PACKAGE = "com.android.vending";
    /**
     * Every service call passes this version and ITEM_TYPE_INAPP; no other product type is queried
     * or bought here.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Holds the application context taken in the constructor, so binding and unbinding use one
     * context whatever context the caller passed.
     */
    private final Context mContext;
    private final String mPublicKey;
    /**
     * Runs worker-thread results on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until setup's connection callback runs; set to null again on disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mConnection;
    /**
     * Set together by launchPurchaseFlow and read by handleActivityResult; a non-null listener
     * means a purchase flow is pending.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    /**
     * Binding is asynchronous: the listener is called from onServiceConnected, or immediately on
     * this thread when bindService returns false.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                // asInterface gives null for a null binder, which is reported the same way as a
                // failed bind.
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device");
                } else {
                    try {
                        // A non-zero store code here ends setup with that code; the listener
                        // decides whether to go on.
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Setup successful" : "In-app billing v3 not supported");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing");
                    }
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mConnection is kept, so dispose can still unbind it.
                mService = null;
            }
        };
        Intent intent = new Intent(ACTION_BIND).setPackage(STORE_PACKAGE);
        // A refused bind never reaches onServiceConnected, so the failure has to be reported here.
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
        }
    }

    public void dispose() {
        if (mConnection != null) {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered, as after a refused bind; that case is only logged.
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.d("Billing service was not bound");
            }
        }
        mConnection = null;
        mService = null;
        // With the listener cleared, handleActivityResult returns false for a flow started before
        // dispose.
        mPurchaseListener = null;
    }

    /**
     * Owned purchases only, with no product details.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /** Owned purchases, and with querySkuDetails the details of those and of moreSkus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // The binder is read once, on the calling thread; if setup has not connected it is null,
        // and the resulting NullPointerException is caught below as a RuntimeException and
        // reported as IABHELPER_REMOTE_EXCEPTION.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            public void run() {
                // Handed to the listener even on failure, holding whatever was added before the
                // error.
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(service, inventory);
                    // Details are asked only after purchases loaded, because querySkuDetails
                    // starts from the owned skus.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
                        response = querySkuDetails(service, inventory, moreSkus);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Inventory refresh successful" : "Error refreshing inventory");
                } catch (RemoteException | RuntimeException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response");
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the first non-OK store code, IABHELPER_BAD_RESPONSE when a page lacks either list,
     * or OK after the last page.
     */
    private int queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException, JSONException {
        // A null token asks for the first page; each later call passes the token from the page
        // before, and the loop ends when it is null or empty.
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = responseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null || signatures == null) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < data.size(); i++) {
                // The data and signature lists are paired by index.
                if (verifyPurchase(mPublicKey, data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(data.get(i)));
                } else {
                    Log.d("Purchase signature verification FAILED, purchase not counted: " + data.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService service, Inventory inventory, List<String> moreSkus)
            throws RemoteException, JSONException {
        // Owned skus come first and moreSkus are appended without duplicates: owned [a] with
        // moreSkus [a, b] asks for [a, b].
        ArrayList<String> skus = new ArrayList<>(inventory.mPurchaseMap.keySet());
        if (moreSkus != null) {
            for (String sku : moreSkus) if (!skus.contains(sku)) skus.add(sku);
        }
        // With nothing to ask, the store is not called and the result is OK with no details.
        if (skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        // A missing list returns the store's code when it is a failure, otherwise
        // IABHELPER_BAD_RESPONSE, because responseCode reads an absent code as OK.
        if (list == null) {
            int response = responseCode(details);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        // Inventory keys each product by its productId.
        for (String json : list) inventory.addSkuDetails(new SkuDetails(json));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Asks the store for the purchase screen of sku and opens it; its result comes back through
     * the activity's onActivityResult to handleActivityResult. A refusal is reported at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // extraData is passed to the store unchanged with the buy request.
            Bundle buyIntent = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = responseCode(buyIntent);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            // Stored before the intent is sent so handleActivityResult can match the result; the
            // send-failure branch clears the listener again.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // On success nothing is reported here; the outcome arrives later through the
            // activity's onActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
        } catch (RemoteException e) {
            // Only getBuyIntent throws this, and it runs before mPurchaseListener is set, so no
            // pending flow is left behind.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** Returns false when the result is not the purchase flow's, so the activity handles it. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Another request code, or no pending flow, is left to the caller's own handling.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before reporting, so each flow is reported once and a repeated result returns
        // false.
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // Cancel and other result codes are checked before the extras are read, since those
        // results may carry no data.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Unknown purchase response");
        } else if (data == null || data.getExtras() == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result");
        } else {
            // The store's code in the extras is checked first; the signature is checked only when
            // the store reports success.
            int response = responseCode(data.getExtras());
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item");
            } else if (json == null || !verifyPurchase(mPublicKey, json, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
            } else {
                try {
                    purchase = new Purchase(json);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data");
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // The binder is read once on the calling thread, as in queryInventoryAsync.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // The token names the purchase to consume; Purchase takes it from "token" and
                    // falls back to "purchaseToken".
                    int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException | RuntimeException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming: " + e);
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        // Runs on the main thread and hands back the same purchase object that was
                        // passed in.
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    // The store leaves the code out on success and may send it as an Integer or a Long.
    private static int responseCode(Bundle b) {
        // A missing key or a non-numeric value both read as OK, so a failure is seen only when it
        // comes as a number.
        Object o = b.get("RESPONSE_CODE");
        return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    /** True only when signature is a valid SHA1withRSA signature of signedData under the key. */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // An empty key or signature is rejected before any decoding.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) return false;
        try {
            // The key string is Base64 of an X.509 SubjectPublicKeyInfo encoding of an RSA key.
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(spec));
            // The signature covers the exact UTF-8 bytes of the JSON string, so it is checked on
            // the raw string before any parsing.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // a key or a signature that cannot be read lets nothing pass
            Log.d("Signature check failed: " + e);
            return false;
        }
    }
}
