/*
 * Keeps one analytics tracker for the whole app process, created on first request.
 */
package com.lorvirio.WakeUpAlarm.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class WakeUpApplication extends Application {
    private static final String TRACKING_ID = "UA-00000000-0";
    private Tracker mTracker;

    /** The app's analytics tracker, made on first use. */
    public synchronized Tracker getDefaultTracker() {
        // synchronized stops two threads from each making a tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
