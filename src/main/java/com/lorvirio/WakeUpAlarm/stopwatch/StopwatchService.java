/*
 * Posts or removes an ongoing notification that shows how long the stopwatch has run, working from
 * three values in the default SharedPreferences. Elapsed time is the stored accumulated total
 * plus, while running, the time since the last start on the elapsedRealtime clock. Each start
 * command handles one action and then stops the service, so no state is held between commands.
 */
package com.lorvirio.WakeUpAlarm.stopwatch;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.lorvirio.WakeUpAlarm.MainActivity;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.fragments.StopwatchFragment;
import com.lorvirio.WakeUpAlarm.timer.TimerReceiver;

/**
 * "show_notification" posts an ongoing notification with the elapsed time while the stopwatch
 * runs; "kill_notification" removes it. The stopwatch state is kept in SharedPreferences.
 */
public class StopwatchService extends Service {
    /**
     * Read both by getElapsed and by the show action before it posts anything.
     */
    public static final String PREF_RUNNING = "sw_running";
    /** elapsedRealtime of the last start. */
    public static final String PREF_START = "sw_start_time";
    /** Time counted before the last start, in ms. */
    public static final String PREF_ACCUM = "sw_accum_time";
    /**
     * A fixed id, so each show replaces the earlier notification and kill_notification cancels
     * that same one.
     */
    public static final int NOTIF_ID = 3000;

    /** Elapsed stopwatch time now, in ms. */
    public static long getElapsed(SharedPreferences prefs) {
        // With 5000 ms accumulated, running, a start at elapsedRealtime 100000 and now at 103000,
        // the result is 5000 + 3000 = 8000 ms.
        long t = prefs.getLong(PREF_ACCUM, 0);
        if (prefs.getBoolean(PREF_RUNNING, false))
            t += SystemClock.elapsedRealtime() - prefs.getLong(PREF_START, 0);
        return t;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A null intent gives a null action, which matches neither branch, so the service simply
        // stops.
        String action = intent == null ? null : intent.getAction();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A show request is ignored unless the stopwatch is running.
        if ("show_notification".equals(action) && prefs.getBoolean(PREF_RUNNING, false)) {
            long elapsed = getElapsed(prefs);
            // setWhen back-dates the start by the elapsed time, so the chronometer counts on from
            // the current elapsed value without further posts; the low-importance in-use channel
            // is used.
            nm.notify(NOTIF_ID, new NotificationCompat.Builder(this, TimerReceiver.channel(this, false))
                    .setSmallIcon(R.drawable.ic_nav_stopwatch)
                    .setContentTitle(getString(R.string.stopwatch_running))
                    .setContentText(StopwatchFragment.format(elapsed))
                    .setWhen(System.currentTimeMillis() - elapsed)
                    .setUsesChronometer(true)
                    .setOngoing(true)
                    .setContentIntent(TimerReceiver.openScreen(this, MainActivity.STOPW_FRAG_ID))
                    .build());
        } else if ("kill_notification".equals(action)) {
            nm.cancel(NOTIF_ID);
        }
        // stopSelf(startId) stops the service only if no newer start has arrived, and
        // START_NOT_STICKY keeps the system from restarting it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
