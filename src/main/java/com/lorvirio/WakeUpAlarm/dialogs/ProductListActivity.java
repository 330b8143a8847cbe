/*
 * Shows the in-app products for sale, lets the user buy one, and consumes the donation item so it
 * can be bought again. onCreate checks that a Play Store package is present, builds an IabHelper
 * from the decoded key and starts setup. On success, setup queries the inventory for mSkuArray,
 * and the query listener turns each SKU into a ProductItem, fills the list and wires row clicks to
 * the purchase flow. Purchase results reach the helper through onActivityResult, and
 * mPurchaseFinishedListener handles the outcome, sending donations on to mConsumeFinishedListener.
 * mHelper is shared by every callback; it is set to null on setup failure or in onDestroy, and
 * each listener checks for that first.
 */
package com.lorvirio.WakeUpAlarm.dialogs;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirio.WakeUpAlarm.Log;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.inappbilling.IabHelper;
import com.lorvirio.WakeUpAlarm.inappbilling.IabResult;
import com.lorvirio.WakeUpAlarm.inappbilling.Inventory;
import com.lorvirio.WakeUpAlarm.inappbilling.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductListActivity extends ListActivity {

    /**
     * One request code per SKU; mRequestCodes lists them in the same order as mSkuArray, so one
     * list position picks both.
     */
    private static final int REQUEST_CODE_AD_FREE = 1;
    private static final int REQUEST_CODE_PREMIUM = 2;
    private static final int REQUEST_CODE_DONATION1 = 3;
    ProductListActivity launcher;
    // Stored with its first two characters swapped, see computePublicKey()
    public static String PublicKey = "PLAY_LICENSE_KEY_PLACEHOLDER";
    // SKUs for our products
    public static String SKU_AD_FREE = "ad_free_no_games";
    public static String SKU_PREMIUM = "ad_free";
    public static String SKU_DONATION1 = "donation1";
    // The helper object
    IabHelper mHelper;
    /**
     * Built per instance from the static SKU values; it fixes the row order and is also the SKU
     * list passed to the inventory query.
     */
    public List<String> mSkuArray = Arrays.asList(SKU_AD_FREE, SKU_PREMIUM, SKU_DONATION1);
    public List<Integer> mRequestCodes = Arrays.asList(REQUEST_CODE_AD_FREE, REQUEST_CODE_PREMIUM, REQUEST_CODE_DONATION1);
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs when the inventory query started in onCreate finishes, and it is the only place the
        // adapter and click listener are installed, so until it succeeds the list stays empty
        // behind the loading panel.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // On failure the activity closes before the loading panel is hidden.
                Toast.makeText(ProductListActivity.this, getResources().getString(R.string.toast_problem_IAB), Toast.LENGTH_LONG).show();
                finish();
                return;
            } else {
                List<ProductItem> productList = new ArrayList<>();

                for (int i = 0; i < mSkuArray.size(); i++) {
                    String sku = mSkuArray.get(i);
                    // getSkuDetails is looked up once for each of the three fields; every SKU here
                    // was in the queried list, so each is expected to have details.
                    String itemTitle = inventory.getSkuDetails(sku).getTitle();
                    String itemDescription = inventory.getSkuDetails(sku).getDescription();
                    String itemPrice = inventory.getSkuDetails(sku).getPrice();
                    boolean purchased = inventory.hasPurchase(sku);
                    // An owned donation is consumed at once and shown as not purchased, so its row
                    // stays buyable; consumption runs asynchronously and its result is only
                    // logged.
                    if (sku.equals(SKU_DONATION1) && purchased) {
                        mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
                        purchased = false;
                    }
                    productList.add(new ProductItem(sku, itemTitle, itemDescription, itemPrice, purchased));
                    Log.d("DEBUG: Item " + sku + " is " + (purchased ? "PURCHASED" : "NOT PURCHASED"));
                }

                // Populate list view
                ArrayAdapter<ProductItem> adapter = new ProductListArrayAdapter(launcher, productList);

                // Rows follow mSkuArray order, so adapter position i is SKU i; launcher is the
                // activity stored at the end of onCreate.
                setListAdapter(adapter);

                ListView lv = getListView();
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                        Log.i("Item click");
                        // position indexes mSkuArray and mRequestCodes in parallel, e.g. tapping
                        // the second row launches SKU_PREMIUM with request code 2; the last
                        // argument is an empty payload string.
                        mHelper.launchPurchaseFlow(
                                ProductListActivity.this,
                                mSkuArray.get(position),
                                mRequestCodes.get(position),
                                mPurchaseFinishedListener, "");
                    }
                });
            }
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d("Error purchasing: " + result);
                // Only response -1008 gets a toast; any other failure is just logged and the list
                // stays open.
                if(result.getResponse() == -1008){
                    Log.d("This can occur when an error is encountered in the order process, such as an invalid credit card, or when you cancel a user's order before it is charged.");
                    Toast.makeText(ProductListActivity.this, getResources().getString(R.string.toast_problem_IAB_1008), Toast.LENGTH_LONG).show();
                }
            } else if (purchase.getSku().equals(SKU_AD_FREE)) {
                Log.d("Purchase Ad Free successful: " + result);
                Toast.makeText(ProductListActivity.this, getResources().getString(R.string.toast_success_ad_free_IAB), Toast.LENGTH_LONG).show();
                // The two upgrade purchases close the activity once the toast is shown.
                finish();
            } else if (purchase.getSku().equals(SKU_PREMIUM)) {
                // We have the premium upgrade
                Log.d("Purchase Ad Free successful: " + result);
                Toast.makeText(ProductListActivity.this, getResources().getString(R.string.toast_success_premium_IAB), Toast.LENGTH_LONG).show();
                finish();
            } else if (purchase.getSku().equals(SKU_DONATION1)) {
                Log.d("Purchase Donation1 successful: " + result);
                // A bought donation is consumed right after the toast so the same SKU can be
                // bought again, and the activity stays open.
                Toast.makeText(ProductListActivity.this, getResources().getString(R.string.toast_success_donation_IAB), Toast.LENGTH_LONG).show();

                // If it's a consumable item, we need to consume it to avoid having only single purchase
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }

        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Only logs; the outcome doesn't touch the list, so a donation row stays shown as
                // not purchased either way.
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (mHelper == null) return;

                    if (result.isSuccess()) {
                        if (purchase.getSku().equals(SKU_DONATION1)) {
                            Log.d("Consuming Donation1 successful: " + result);
                        }
                    } else {
                        Log.d("Consuming Donation1 unsuccessful: " + result);
                    }
                }
            };

    /**
     * Sets up the white layout with one Cancel button (the relabelled ok_btn, returning
     * RESULT_CANCELED), then either closes when no Play Store package is found or creates the
     * helper and starts billing setup; the list itself is filled later by mQueryFinishedListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list_view);

        int backgroundColor = ContextCompat.getColor(getApplicationContext(), android.R.color.white);
        findViewById(R.id.header_layout).setBackgroundColor(backgroundColor);
        findViewById(R.id.footer_layout).setBackgroundColor(backgroundColor);
        findViewById(R.id.product_list_linear_layout).setBackgroundColor(backgroundColor);

        TextView title = (TextView) findViewById(R.id.headerTitle);
        title.setText(R.string.product_list_title);

        findViewById(R.id.default_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.cancel_btn).setVisibility(View.GONE);
        Button okBtn = (Button) findViewById(R.id.ok_btn);
        okBtn.setText(getString(android.R.string.cancel));
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        //Make sure play store is installed
        if (!isPackageInstalled("com.google.market") && !isPackageInstalled("com.android.vending")){
            Toast.makeText(this, getResources().getString(R.string.toast_problem_IAB_play_store), Toast.LENGTH_LONG).show();
            finish();
        } else {
            // computePublicKey undoes the character swap noted on PublicKey before the helper
            // receives the key.
            String base64EncodedPublicKey = computePublicKey(PublicKey);
            mHelper = new IabHelper(this, base64EncodedPublicKey);

            // Initialize Google Play billing and query inventory
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Toast.makeText(ProductListActivity.this, getResources().getString(R.string.toast_problem_IAB), Toast.LENGTH_LONG).show();
                        // A null helper makes onDestroy and onActivityResult skip it, and any late
                        // listener returns early.
                        mHelper = null;
                        finish();
                    } else {
                        // The inventory is queried only after setup succeeds, for the SKUs in
                        // mSkuArray.
                        mHelper.queryInventoryAsync(true, mSkuArray, mQueryFinishedListener);
                    }
                }
            });

            launcher = this;
        }
    }

    /**
     * Returns true when getPackageInfo finds the package and false when it throws
     * NameNotFoundException; flags 0 asks for no extra info.
     */
    public final boolean isPackageInstalled(String packageName) {
        PackageManager pm = getApplication().getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the helper at most once and nulls it, so billing callbacks arriving later hit
        // their null checks and return.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * Swaps the first two characters and keeps the rest, e.g. "abcd" becomes "bacd"; applying it
     * twice restores the input. The input needs at least two characters, otherwise reading c[1]
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String computePublicKey(String in) {
        char[] c = in.toCharArray();
        char temp = c[0];
        c[0] = c[1];
        c[1] = temp;
        return new String(c);
    }

    /**
     * Gives the billing helper first chance at every result; only results it doesn't handle go to
     * the default handling, and with no helper results are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("onActivityResult handled by IABUtil.");
        }
    }

    /**
     * One product row: store title, description and price plus the purchased flag the adapter uses
     * to switch between price and check mark. The constructor starts shared and sharingRequired at
     * false.
     */
    public static class ProductItem {
        public String sku;
        public String title;
        public String description;
        public String price;
        public boolean purchased;
        public boolean shared;
        public boolean sharingRequired;

        ProductItem(String sku, String title, String description, String price, boolean purchased) {
            this.sku = sku;
            this.title = title;
            this.description = description;
            this.price = price;
            this.purchased = purchased;
            sharingRequired = false;
            shared = false;
        }
    }

}
