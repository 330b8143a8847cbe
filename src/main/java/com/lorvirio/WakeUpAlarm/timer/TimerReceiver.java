/*
 * Handles two broadcasts about countdown timers stored as TimerObj records, and provides helpers
 * that schedule those broadcasts and build their notifications. updateAlarm keeps one AlarmManager
 * alarm per timer, keyed by timer id, that fires TIMER_DONE at the timer's end on the
 * elapsedRealtime clock. On TIMER_DONE the receiver reloads the timer, marks it done, saves it and
 * posts an alert with the alarm sound. IN_USE_CANCEL cancels the in-use notification of every
 * stored timer. Notification ids are the timer id offset into two ranges, so each timer has its
 * own in-use and done notification.
 */
package com.lorvirio.WakeUpAlarm.timer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.lorvirio.WakeUpAlarm.MainActivity;
import com.lorvirio.WakeUpAlarm.R;

/**
 * Takes the timer-done alarm that TimerFragment sets in AlarmManager (TIMER_DONE), and
 * "notif_in_use_cancel", which removes the running-timer notifications that
 * Utils.showInUseNotifications posts.
 */
public class TimerReceiver extends BroadcastReceiver {
    /**
     * onReceive compares these with equals, so any other action does nothing.
     */
    public static final String TIMER_DONE = "timer_done";
    public static final String IN_USE_CANCEL = "notif_in_use_cancel";
    /**
     * A missing extra reads as -1.
     */
    public static final String EXTRA_TIMER_ID = "timer.intent.extra";
    /** Notification ids: base + timer id. */
    public static final int IN_USE_NOTIF_BASE = 1000;
    /**
     * Timer 4 uses 1004 for its in-use notification and 2004 for its done alert; the ranges stay
     * apart while ids are below 1000.
     */
    public static final int DONE_NOTIF_BASE = 2000;
    private static final String CHANNEL_DONE = "timer_done";
    private static final String CHANNEL_IN_USE = "in_use";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by id for every stored timer, whatever its state; cancelling an id with nothing
        // posted has no effect.
        if (IN_USE_CANCEL.equals(intent.getAction())) {
            for (TimerObj t : TimerObj.loadTimersFromSharedPrefs(prefs))
                nm.cancel(IN_USE_NOTIF_BASE + t.mTimerId);
        } else if (TIMER_DONE.equals(intent.getAction())) {
            // The timer is reread from preferences instead of being carried in the intent, so the
            // check below sees its latest saved state.
            TimerObj t = TimerObj.getTimer(prefs, intent.getIntExtra(EXTRA_TIMER_ID, -1));
            // Only a running timer turns done, so the alarm and the screen's own check alert once.
            if (t == null || t.mState != TimerObj.STATE_RUNNING) return;
            // Saved before the alert is posted, so anything that loads timers afterwards sees it
            // done with 0 left.
            t.setDone();
            t.writeToSharedPref(prefs);
            // The done alert below takes the place of this timer's in-use notification.
            nm.cancel(IN_USE_NOTIF_BASE + t.mTimerId);

            // The default alarm ringtone on the alarm stream; on Android O and later the channel's
            // sound applies instead of setSound.
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // Maximum priority and the alarm category govern how it shows before Android O;
            // auto-cancel removes it once tapped.
            Notification n = new NotificationCompat.Builder(context, channel(context, true))
                    .setSmallIcon(R.drawable.ic_nav_timer)
                    .setContentTitle(context.getString(R.string.timer_done))
                    .setContentText(t.mLabel)
                    .setSound(sound, android.media.AudioManager.STREAM_ALARM)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setAutoCancel(true)
                    .setContentIntent(openScreen(context, MainActivity.TIMER_FRAG_ID))
                    .build();
            // The sound repeats until the notification is opened, dismissed or the timer reset.
            n.flags |= Notification.FLAG_INSISTENT;
            // Posting with the same id replaces any earlier done alert of this timer.
            nm.notify(DONE_NOTIF_BASE + t.mTimerId, n);
        }
    }

    /** Sets the done alarm of a running timer, or cancels it (and its alert) for any other. */
    public static void updateAlarm(Context context, TimerObj t) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TimerReceiver.class).setAction(TIMER_DONE).putExtra(EXTRA_TIMER_ID, t.mTimerId);
        // The request code is the timer id, so each timer has its own alarm slot, and a later call
        // for the same timer replaces or cancels it; FLAG_UPDATE_CURRENT refreshes the extras.
        PendingIntent pi = PendingIntent.getBroadcast(context, t.mTimerId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (t.mState == TimerObj.STATE_RUNNING) {
            // The end time is the start plus the time left at that start, so a start at 50000 with
            // 30000 left fires at 80000.
            long at = t.mStartTime + t.mTimeLeft;
            // From Android S an exact alarm needs permission, and without it an inexact alarm is
            // set, which may fire late; before KitKat, set was already exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms())
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pi);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pi);
            else
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pi);
        } else {
            // Cancelling matches on action, component and request code, not extras, so this finds
            // the alarm scheduled above.
            am.cancel(pi);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(DONE_NOTIF_BASE + t.mTimerId);
        }
    }

    /** Opens MainActivity on the screen given by SELECT_FRAGMENT_INTENT_EXTRA. */
    public static PendingIntent openScreen(Context context, int fragId) {
        // NEW_TASK is needed because the PendingIntent starts the activity from a notification
        // rather than from an activity.
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra(MainActivity.SELECT_FRAGMENT_INTENT_EXTRA, fragId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the fragment id, so timer and stopwatch screens get separate
        // PendingIntents and FLAG_UPDATE_CURRENT does not make one overwrite the other's extra.
        return PendingIntent.getActivity(context, fragId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The notification channel for timer alerts (with the alarm sound) or for in-use notifications. */
    public static String channel(Context context, boolean done) {
        // The id is returned on every version; below O no channel is created and the builder
        // ignores the id.
        String id = done ? CHANNEL_DONE : CHANNEL_IN_USE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Done alerts use high importance so they can interrupt, while in-use ones use low
            // importance and make no sound.
            NotificationChannel c = new NotificationChannel(id,
                    context.getString(done ? R.string.timer_channel_done : R.string.timer_channel_in_use),
                    done ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW);
            // On O and later the channel, not the notification, sets the sound, so the alarm
            // ringtone with alarm usage goes here.
            if (done)
                c.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
                        new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(c);
        }
        return id;
    }
}
