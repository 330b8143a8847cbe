/*
 * Checks the store screen ProductListActivity against the billing setups StoreHost can install
 * before each open: a billing service, a paying service that reports purchases, only the store
 * package, or nothing. open() waits until the activity either finishes or hides its loading panel,
 * because the failure setups make it finish instead of loading. Row prices are compared with what
 * the installed service answers for each entry of mSkuArray.
 */
package com.lorvirio.WakeUpAlarm.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.StoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The store screen (ProductListActivity) against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    private ProductListActivity open() throws InterruptedException {
        final ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        // The isFinishing() half lets the wait end in the tests where the activity closes instead
        // of filling its list.
        StoreHost.await(() -> a.isFinishing() || a.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        return a;
    }

    private static View row(ProductListActivity a, int position) {
        ListView list = a.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row: title, the price that the store answered, and whether its owned mark shows. */
    private static void assertRows(ProductListActivity a, StandInBillingService store, boolean owned) throws Exception {
        // Three rows in a fixed order; row i's price is looked up by the SKU at mSkuArray position
        // i, so the array and the adapter must share that order. An owned row shows the purchased
        // mark in place of the price.
        ListAdapter adapter = a.getListView().getAdapter();
        assertEquals(3, adapter.getCount());
        String[] titles = {"ad free no games", "ad free", "donation1"};
        for (int i = 0; i < 3; i++) {
            View row = row(a, i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.product_title)).getText().toString());
            assertEquals(StoreHost.price(store, a.mSkuArray.get(i)),
                    ((TextView) row.findViewById(R.id.product_price)).getText().toString());
            assertEquals(owned, row.findViewById(R.id.product_purchased).getVisibility() == View.VISIBLE);
            assertEquals(!owned, row.findViewById(R.id.product_price).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void listsTheProductsWithTitlesPricesAndOwnedState() throws Exception {
        StandInBillingService store = StoreHost.install();
        ProductListActivity a = open();
        assertFalse(a.isFinishing());
        assertRows(a, store, false);
        // only the premium product carries the sale label
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.product_sale).getVisibility());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.product_sale).getVisibility());
    }

    @Test
    public void buyingEndsUnpaidAndNothingIsOwned() throws Exception {
        StandInBillingService store = StoreHost.install();
        ProductListActivity a = open();
        // Clicks row 0 with its position as id. The service takes no payment, so nothing toasts,
        // nothing starts and every row stays unowned.
        a.getListView().performItemClick(row(a, 0), 0, 0);

        assertFalse(a.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertRows(a, store, false);
    }

    @Test
    public void withoutTheStoreItToastsAndCloses() throws Exception {
        // No store package at all gives the toast_problem_IAB_play_store text and closes the
        // screen.
        ProductListActivity a = open();
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.toast_problem_IAB_play_store), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoreWithoutBillingServiceToastsAndCloses() throws Exception {
        // Only the store package is present, with no billing service behind it, which gives the
        // other toast, toast_problem_IAB.
        StoreHost.installPackage("com.android.vending");
        ProductListActivity a = open();
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.toast_problem_IAB), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchasesWhoseSignatureDoesNotVerifyAreNotOwned() throws Exception {
        // the store reports all three owned, but the app's key is a placeholder: no signature passes
        StandInBillingService store = StoreHost.install(
                new StoreHost.PaidBillingService("c2lnbmF0dXJl", "ad_free_no_games", "ad_free", "donation1"));
        // The rows must still read as unowned although the service reports all three bought, so
        // ownership rests on the signature check and not on the report alone.
        ProductListActivity a = open();
        assertFalse(a.isFinishing());
        assertRows(a, store, false);
    }
}
