package com.lorvirio.WakeUpAlarm.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.lorvirio.WakeUpAlarm.Log;
import com.lorvirio.WakeUpAlarm.provider.Alarm;
import com.lorvirio.WakeUpAlarm.provider.AlarmInstance;

import java.util.Calendar;

/**
 * Moves alarm instances through their states: scheduled (registered with AlarmManager), fired (ringing, game
 * screen open), snoozed and dismissed. As a receiver it gets the AlarmManager's fire intents.
 */
public class AlarmStateManager extends BroadcastReceiver {
    public static final String ACTION_FIRE = "com.lorvirio.WakeUpAlarm.ALARM_FIRE";
    public static final String DEFAULT_SNOOZE_DURATION = "10";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_FIRE.equals(intent.getAction())) {
            AlarmInstance instance = AlarmInstance.getInstance(context.getContentResolver(),
                    AlarmInstance.getId(intent.getData()));
            if (instance == null) {
                Log.v("No alarm instance to fire for " + intent.getData());
                return;
            }
            setFiredState(context, instance);
        }
    }

    /**
     * (Re)schedules the alarm after it was saved, switched or changed: its pending instance is dropped and, if the
     * alarm is enabled, a new instance is made at its next time and registered with AlarmManager.
     * Returns the new instance, or null for a disabled alarm.
     */
    public static AlarmInstance scheduleAlarm(Context context, Alarm alarm) {
        return scheduleAfter(context, alarm, System.currentTimeMillis());
    }

    private static AlarmInstance scheduleAfter(Context context, Alarm alarm, long after) {
        cancelAlarm(context, alarm);
        if (!alarm.enabled) return null;
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(after);
        AlarmInstance instance = AlarmInstance.addInstance(context.getContentResolver(),
                new AlarmInstance(alarm, getNextAlarmTime(alarm, from).getTimeInMillis()));
        registerInstance(context, instance);
        Log.v("Scheduled " + instance);
        return instance;
    }

    /** Drops the alarm's pending instance (before a delete or a switch off); stops it if it is ringing. */
    public static void cancelAlarm(Context context, Alarm alarm) {
        ContentResolver cr = context.getContentResolver();
        AlarmInstance instance;
        while ((instance = AlarmInstance.getActiveInstance(cr, alarm.id)) != null) {
            unregisterInstance(context, instance);
            if (instance.mAlarmState == AlarmInstance.FIRED_STATE) AlarmService.stopAlarm(context, instance);
            AlarmInstance.deleteInstance(cr, instance.mId);
        }
    }

    /** The alarm's next time after now: today or a later day, on one of its repeat days if it has any. */
    public static Calendar getNextAlarmTime(Alarm alarm, Calendar now) {
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, alarm.hour);
        next.set(Calendar.MINUTE, alarm.minutes);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(now)) next.add(Calendar.DAY_OF_YEAR, 1);
        if (alarm.isRepeating()) {
            // Calendar counts Sunday = 1 ... Saturday = 7; repeat days count Monday = 0 ... Sunday = 6
            while (!alarm.repeatDays[(next.get(Calendar.DAY_OF_WEEK) + 5) % 7]) next.add(Calendar.DAY_OF_YEAR, 1);
        }
        return next;
    }

    /**
     * Fires the instance: it rings (AlarmService) and its game screen opens with the instance Uri. A random game is
     * drawn once, so the notification opens the same screen.
     */
    public static void setFiredState(Context context, AlarmInstance instance) {
        instance.mAlarmState = AlarmInstance.FIRED_STATE;
        AlarmInstance.updateInstance(context.getContentResolver(), instance);
        Intent screen = instance.createGameIntent(context);
        AlarmService.startAlarm(context, instance, screen);
        context.startActivity(screen);
    }

    /** Counts a snooze, stops the ringing and fires the instance again after the snooze_duration setting (minutes). */
    public static void setSnoozeState(Context context, AlarmInstance instance) {
        String minutes = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("snooze_duration", DEFAULT_SNOOZE_DURATION);
        instance.mSnoozeCounter++;
        instance.mAlarmState = AlarmInstance.SNOOZE_STATE;
        instance.mTime = System.currentTimeMillis() + Integer.parseInt(minutes) * 60000L;
        AlarmInstance.updateInstance(context.getContentResolver(), instance);
        AlarmService.stopAlarm(context, instance);
        registerInstance(context, instance);
        Log.v("Snoozed " + instance);
    }

    /**
     * Stops the ringing and marks the instance dismissed; a repeating alarm gets its next instance, a one-time alarm
     * is switched off. Does nothing for an instance that is already dismissed.
     */
    public static void setDismissState(Context context, AlarmInstance instance) {
        ContentResolver cr = context.getContentResolver();
        AlarmInstance stored = instance == null ? null : AlarmInstance.getInstance(cr, instance.mId);
        if (stored == null || stored.mAlarmState == AlarmInstance.DISMISSED_STATE) return;
        instance.mAlarmState = AlarmInstance.DISMISSED_STATE;
        AlarmInstance.updateInstance(cr, instance);
        unregisterInstance(context, instance);
        AlarmService.stopAlarm(context, instance);
        Log.v("Dismissed " + instance);

        Alarm alarm = Alarm.getAlarm(cr, instance.mAlarmId);
        if (alarm == null) return;
        if (alarm.isRepeating()) {
            // the next instance comes after this one, even when it was dismissed before its time
            scheduleAfter(context, alarm, Math.max(System.currentTimeMillis(), instance.mTime));
        } else {
            alarm.enabled = false;
            Alarm.updateAlarm(cr, alarm);
        }
    }

    private static PendingIntent getFireIntent(Context context, AlarmInstance instance) {
        Intent intent = new Intent(context, AlarmStateManager.class).setAction(ACTION_FIRE)
                .setData(AlarmInstance.getUri(instance.mId));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, (int) instance.mId, intent, flags);
    }

    private static void registerInstance(Context context, AlarmInstance instance) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = getFireIntent(context, instance);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, instance.mTime, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(instance.mTime, null), operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, instance.mTime, operation);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, instance.mTime, operation);
        }
    }

    private static void unregisterInstance(Context context, AlarmInstance instance) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getFireIntent(context, instance));
    }
}
