/*
 * Robolectric tests of the main screen's ad frame. StoreHost sets up a store package before
 * MainActivity is built, then the test waits for the condition it cares about. With a working
 * store the frame gets an ad view; when billing setup fails, that failure is read from the app's
 * log and the frame stays empty.
 */
package com.lorvirio.WakeUpAlarm.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;
import com.lorvirio.WakeUpAlarm.Log;
import com.lorvirio.WakeUpAlarm.MainActivity;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.StoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The main screen's ad box follows the store's answer on whether the user is ad-free. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenAdsTest {

    @Test
    public void anUnpaidUserSeesTheAdBox() throws Exception {
        StoreHost.install();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewGroup frame = (ViewGroup) a.findViewById(R.id.ad_frame);
        // The frame can still be empty right after setup, so the test waits for its first child.
        StoreHost.await(() -> frame.getChildCount() > 0);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertTrue(frame.getChildAt(0) instanceof NativeExpressAdView);
        assertEquals(View.GONE, a.findViewById(R.id.loadingPanel).getVisibility()); // the ad loaded
    }

    @Test
    public void noAdWhenTheBillingSetupFails() throws Exception {
        StoreHost.installPackage("com.android.vending"); // a store without its billing service
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewGroup frame = (ViewGroup) a.findViewById(R.id.ad_frame);
        // the setup's answer is what would show an ad; wait for it
        StoreHost.await(MainScreenAdsTest::billingSetupFailed);
        // Checked again after the wait, so the test fails here if await returned without the setup
        // failure having been logged.
        assertTrue(billingSetupFailed());
        assertEquals(0, frame.getChildCount());
    }

    private static boolean billingSetupFailed() {
        // Failure is detected only through the log message prefix under Log.LOGTAG, so changing
        // that message breaks this test.
        return ShadowLog.getLogsForTag(Log.LOGTAG).stream()
                .anyMatch(entry -> entry.msg.startsWith("Problem setting up In-app Billing: "));
    }
}
