package com.lorvirio.WakeUpAlarm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.lorvirio.WakeUpAlarm.timer.TimerObj;
import com.lorvirio.WakeUpAlarm.timer.TimerReceiver;
import com.lorvirio.WakeUpAlarm.widget.TextClock;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
    /**
     * Sets the clock's 24-hour format, and a 12-hour format whose am/pm marker is drawn at
     * amPmSize pixels.
     */
    public static void setTimeFormat(TextClock clock, int amPmSize) {
        if (clock == null) return;
        String pattern = clock.getContext().getString(R.string.main_clock_12_hours_format);
        SpannableString format12 = new SpannableString(pattern + "a");
        format12.setSpan(new AbsoluteSizeSpan(amPmSize), pattern.length(), format12.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        clock.setFormat12Hour(format12);
        clock.setFormat24Hour(clock.getContext().getString(R.string.clock_24_hours_format));
    }

    /**
     * Posts an ongoing notification for each running timer, with its time left and the clock
     * time it ends at. A tap opens the timer screen; "notif_in_use_cancel" removes them.
     */
    public static void showInUseNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (TimerObj t : TimerObj.loadTimersFromSharedPrefs(PreferenceManager.getDefaultSharedPreferences(context))) {
            if (t.mState != TimerObj.STATE_RUNNING) continue;
            long left = t.updateTimeLeft();
            nm.notify(TimerReceiver.IN_USE_NOTIF_BASE + t.mTimerId, new NotificationCompat.Builder(context, TimerReceiver.channel(context, false))
                    .setSmallIcon(R.drawable.ic_nav_timer)
                    .setContentTitle(t.mLabel.isEmpty() ? context.getString(R.string.timer_in_use) : t.mLabel)
                    .setContentText(DateUtils.formatElapsedTime((left + 999) / 1000))
                    .setWhen(System.currentTimeMillis() + left)
                    .setShowWhen(true)
                    .setOngoing(true)
                    .setContentIntent(TimerReceiver.openScreen(context, MainActivity.TIMER_FRAG_ID))
                    .build());
        }
    }

    /** Decodes an image from the app's assets and closes its stream. */
    public static Bitmap decodeAsset(Resources r, String path) throws IOException {
        InputStream in = r.getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
