/*
 * Drives the timer and stopwatch screens through an ActivityController so tests can pause, stop,
 * destroy and resume MainActivity and watch the notifications and AlarmManager entries that
 * follow. open() builds the activity on the chosen screen, idles, and runs StopwatchService by
 * hand for each start request recorded on the application. Robolectric records started services
 * without running them, so runServices is called again after lifecycle steps that may start the
 * service. Timer state is read back from the default SharedPreferences through TimerObj. idleFor
 * moves the looper's clock, which is what makes countdowns and the stopwatch advance.
 */
package com.lorvirio.WakeUpAlarm.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.MainActivity;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.stopwatch.StopwatchService;
import com.lorvirio.WakeUpAlarm.timer.TimerObj;
import com.lorvirio.WakeUpAlarm.timer.TimerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** The timer and stopwatch screens and their notifications, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class TimerStopwatchTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void open(int fragId) {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.SELECT_FRAGMENT_INTENT_EXTRA, fragId)).setup();
        activity = controller.get();
        idle(Duration.ZERO);
        runServices();
    }

    /**
     * Advances the main looper's clock by d and runs what falls due; Duration.ZERO runs only what
     * is already due.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Runs the real StopwatchService on each intent the activity started it with. */
    private void runServices() {
        // Each recorded intent goes to a new service instance through create() and startCommand
        // with flags 0 and start id 1; the loop stops once the queue is empty.
        Intent in;
        while ((in = shadowOf(activity.getApplication()).getNextStartedService()) != null)
            Robolectric.buildService(StopwatchService.class, in).create().startCommand(0, 1);
    }

    private TimerFragment timers() {
        return (TimerFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * Reads child 0 of the laid-out timers list, so at least one timer must already be shown.
     */
    private TextView rowText(int id) {
        return (TextView) ((ListView) activity.findViewById(R.id.timers_list)).getChildAt(0).findViewById(id);
    }

    /**
     * The idle after adding lets the new row appear before its start button is clicked.
     */
    private void addAndStart(String min, String sec) {
        ((EditText) activity.findViewById(R.id.timer_minutes)).setText(min);
        ((EditText) activity.findViewById(R.id.timer_seconds)).setText(sec);
        activity.findViewById(R.id.timer_add).performClick();
        idle(Duration.ZERO);
        rowText(R.id.timer_start).performClick();
        idle(Duration.ZERO);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The first stored timer; each test adds one, so index 0 is the timer under test.
     */
    private TimerObj stored() {
        return TimerObj.loadTimersFromSharedPrefs(PreferenceManager.getDefaultSharedPreferences(activity)).get(0);
    }

    @Test
    public void addedTimerCountsDownAndSetsItsAlarm() {
        open(MainActivity.TIMER_FRAG_ID);
        addAndStart("1", "30");
        assertEquals("01:30", rowText(R.id.timer_time).getText().toString());
        assertEquals("Pause", rowText(R.id.timer_start).getText().toString());
        // For 1:30 the alarm is an ELAPSED_REALTIME_WAKEUP at the stored start time plus 90000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(stored().mStartTime + 90000, alarm.triggerAtTime);

        // Ten seconds of looper time takes the display from 01:30 to 01:20.
        idle(Duration.ofSeconds(10));
        assertEquals("01:20", rowText(R.id.timer_time).getText().toString());

        // pause holds the time left and drops the alarm; reset brings back the length
        rowText(R.id.timer_start).performClick();
        idle(Duration.ofSeconds(5));
        assertEquals("01:20", rowText(R.id.timer_time).getText().toString());
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(TimerObj.STATE_PAUSED, stored().mState);
        rowText(R.id.timer_reset).performClick();
        idle(Duration.ZERO);
        assertEquals("01:30", rowText(R.id.timer_time).getText().toString());
    }

    @Test
    public void renameThroughDialogStoresAndShowsLabel() {
        open(MainActivity.TIMER_FRAG_ID);
        addAndStart("0", "5");
        rowText(R.id.timer_rename).performClick();
        idle(Duration.ZERO);
        // The rename dialog is the latest dialog; its text field is the first child of the custom
        // area.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("Tea");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertEquals("Tea", rowText(R.id.timer_label).getText().toString());
        assertEquals("Tea", stored().mLabel);
        // the label is stored with the running state, so the timer keeps going
        assertEquals(TimerObj.STATE_RUNNING, stored().mState);
    }

    @Test
    public void timerAtZeroAlertsOnceWithAlarmSound() {
        open(MainActivity.TIMER_FRAG_ID);
        addAndStart("0", "3");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        controller.pause().stop();       // the app is closed: the alarm alerts
        // Fires the alarm captured before stopping, as the system would with the screen gone.
        alarms().fireAlarm(alarm);
        idle(Duration.ZERO);
        Notification n = notifications().getNotification(TimerReceiver.DONE_NOTIF_BASE + stored().mTimerId);
        assertNotNull(n);
        // The done notification's sound and usage live on its channel, so the channel with the
        // matching id is looked up.
        NotificationChannel channel = null;
        for (NotificationChannel c : notifications().getNotificationChannels())
            if (c.getId().equals(n.getChannelId())) channel = c;
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), channel.getSound());
        assertEquals(AudioAttributes.USAGE_ALARM, channel.getAudioAttributes().getUsage());
        assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
        assertEquals(TimerObj.STATE_DONE, stored().mState);
        // the running-timer notification posted on leaving is gone; the screen shows zero and
        // does not alert again
        assertEquals(1, notifications().size());
        // Five seconds after resuming, the display must still be 00:00 with no second
        // notification.
        controller.start().resume();
        idle(Duration.ofSeconds(5));
        assertEquals("00:00", rowText(R.id.timer_time).getText().toString());
        assertEquals(1, notifications().size());
    }

    @Test
    public void timerOnScreenAlertsAtZero() {
        open(MainActivity.TIMER_FRAG_ID);
        addAndStart("0", "2");
        // Three seconds covers a two-second timer, so it reaches zero while shown and still posts
        // the done notification.
        idle(Duration.ofSeconds(3));
        assertEquals("00:00", rowText(R.id.timer_time).getText().toString());
        assertEquals(TimerObj.STATE_DONE, stored().mState);
        assertNotNull(notifications().getNotification(TimerReceiver.DONE_NOTIF_BASE + stored().mTimerId));
    }

    @Test
    public void stopwatchStartStopResetAndRunsOnWhileClosed() {
        open(MainActivity.STOPW_FRAG_ID);
        TextView time = (TextView) activity.findViewById(R.id.stopwatch_time);
        activity.findViewById(R.id.stopwatch_start).performClick();
        idle(Duration.ofSeconds(5));
        // Only the start is checked because the hundredths depend on timing.
        assertTrue(time.getText().toString().startsWith("00:05."));
        // After the activity is destroyed and two more seconds pass, the reopened screen reads
        // 00:07, so elapsed time outlives the activity.
        controller.pause().stop().destroy();
        idle(Duration.ofSeconds(2));
        open(MainActivity.STOPW_FRAG_ID);
        time = (TextView) activity.findViewById(R.id.stopwatch_time);
        assertTrue(time.getText().toString().startsWith("00:07."));
        // This press stops it: the text holds through three seconds and the button reads Start.
        // The next press resumes, and one more second gives 00:08.
        activity.findViewById(R.id.stopwatch_start).performClick();
        String stopped = time.getText().toString();
        idle(Duration.ofSeconds(3));
        assertEquals(stopped, time.getText().toString());
        assertEquals("Start", ((TextView) activity.findViewById(R.id.stopwatch_start)).getText().toString());
        activity.findViewById(R.id.stopwatch_start).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(time.getText().toString().startsWith("00:08."));
        // Reset shows 00:00.00 at once, with no idle needed.
        activity.findViewById(R.id.stopwatch_reset).performClick();
        assertEquals("00:00.00", time.getText().toString());
    }

    @Test
    public void leavingPostsNotificationsThatOpenTheirScreensAndComingBackRemovesThem() {
        open(MainActivity.STOPW_FRAG_ID);
        activity.findViewById(R.id.stopwatch_start).performClick();
        // Screen 1 is the timer screen, whose fields addAndStart fills.
        activity.changeFragment(1);
        idle(Duration.ZERO);
        addAndStart("2", "0");

        // runServices follows the pause so any service start it made is carried out before the
        // notifications are read.
        controller.pause();
        runServices();
        Notification sw = notifications().getNotification(StopwatchService.NOTIF_ID);
        Notification timer = notifications().getNotification(TimerReceiver.IN_USE_NOTIF_BASE + stored().mTimerId);
        assertTrue((sw.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue((timer.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The timer notification shows the full 02:00 because no looper time passed since the
        // start.
        assertEquals("02:00", timer.extras.getString(Notification.EXTRA_TEXT));

        // a tap on the stopwatch notification brings the stopwatch screen back
        controller.newIntent(shadowOf(sw.contentIntent).getSavedIntent());
        // newIntent delivers the notification's saved intent as a tap would, bringing the
        // stopwatch screen back.
        idle(Duration.ZERO);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof StopwatchFragment);
        // Resuming, then running the service requests it made, leaves no notification at all.
        controller.resume();
        runServices();
        idle(Duration.ZERO);
        assertEquals(0, notifications().size());

        controller.pause();
        runServices();
        // The timer notification's saved intent brings back a TimerFragment.
        controller.newIntent(shadowOf(timer.contentIntent).getSavedIntent());
        idle(Duration.ZERO);
        assertNotNull(timers());
    }
}
