/*
 * Robolectric tests of the alarm flow from saving to dismissal. They cover scheduling, firing
 * through the shadow alarm manager, and the ringing service with its player, vibrator and
 * notification. They also cover the math game that dismisses the alarm, snoozing by back key or by
 * notification action, playlist ringtones, and lowering the volume on pick-up. Each test saves an
 * alarm through the content resolver and AlarmStateManager, then fires the next scheduled entry.
 * It then reloads the AlarmInstance named by the data URI of the started screen intent to check
 * its state. Ringing needs AlarmService, which the tests create and start by hand from the
 * recorded service intent.
 */
package com.lorvirio.WakeUpAlarm.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.StoreHost;
import com.lorvirio.WakeUpAlarm.games.math.MathActivity;
import com.lorvirio.WakeUpAlarm.provider.Alarm;
import com.lorvirio.WakeUpAlarm.provider.AlarmInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AlarmEngineTest {
    private Application app;
    /**
     * The shadow records every alarm AlarmStateManager sets, so tests can read trigger times and
     * fire entries themselves.
     */
    private ShadowAlarmManager alarms;
    /**
     * Filled in creation order by the create listener, so players.get(0) is the first player the
     * service made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Every data source reports a 60-second length and no preparation delay, so the player the
        // service sets up can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Saves an alarm two hours from now, on the given repeat days, with the math game; schedules it. */
    private Alarm saveAlarm(boolean... days) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        // Only hour and minute are kept, so the alarm lands slightly under two hours away. For
        // example, at 10:15:30 it is set for 12:15.
        Alarm alarm = new Alarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        // Repeat days are taken only when exactly seven flags are given. Called with no arguments,
        // the alarm keeps its default repeat and counts as one-time in the dismiss test.
        if (days.length == 7) alarm.repeatDays = days;
        alarm.game = 1;
        alarm.label = "Wake";
        Alarm.addAlarm(app.getContentResolver(), alarm);
        AlarmStateManager.scheduleAlarm(app, alarm);
        return alarm;
    }

    /** Fires the next scheduled alarm and returns the game screen intent it started. */
    private Intent fireNext() {
        // peekNextScheduledAlarm leaves the entry in the shadow's list. Idling the main looper
        // then runs the work the firing posted, including starting the game screen.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Reloads the row on every call, so state changes made after firing are visible.
     */
    private AlarmInstance instanceOf(Intent screen) {
        return AlarmInstance.getInstance(app.getContentResolver(), AlarmInstance.getId(screen.getData()));
    }

    private MathActivity open(Intent screen) {
        return Robolectric.buildActivity(MathActivity.class, screen).setup().get();
    }

    /**
     * Robolectric records started services without running them. This takes the next recorded
     * intent, checks that it targets AlarmService, and runs onCreate and onStartCommand with start
     * id 1.
     */
    private void startService() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void savedAlarmIsScheduledAtItsNextTimeOnItsRepeatDays() {
        Alarm once = saveAlarm();
        // getNextScheduledAlarm removes the entry it returns. The later call below therefore sees
        // the repeating alarm rather than this one.
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        assertEquals(AlarmStateManager.getNextAlarmTime(once, Calendar.getInstance()).getTimeInMillis(),
                scheduled.getTriggerAtMs());
        // The seconds were dropped when the alarm was built, so the trigger falls under two hours
        // from now.
        assertTrue(scheduled.getTriggerAtMs() - System.currentTimeMillis() < Duration.ofHours(2).toMillis());

        // repeating only on the weekday three days ahead: scheduled on that day
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.DAY_OF_YEAR, 3);
        boolean[] days = new boolean[7];
        // Calendar counts Sunday as 1 through Saturday as 7, and (day + 5) % 7 maps that onto a
        // Monday-first array. Wednesday is 4, giving 9 % 7 = 2. Sunday is 1, giving index 6.
        days[(ahead.get(Calendar.DAY_OF_WEEK) + 5) % 7] = true;
        saveAlarm(days);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(ahead.get(Calendar.DAY_OF_WEEK), trigger.get(Calendar.DAY_OF_WEEK));

        // switching an alarm off removes its schedule
        once.enabled = false;
        Alarm.updateAlarm(app.getContentResolver(), once);
        // A disabled alarm schedules nothing, so scheduleAlarm returns null and leaves no active
        // instance.
        assertNull(AlarmStateManager.scheduleAlarm(app, once));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(AlarmInstance.getActiveInstance(app.getContentResolver(), once.id));
    }

    @Test
    public void firingRingsAndOpensTheGameScreenWithTheInstanceUri() {
        Alarm alarm = saveAlarm();
        Intent screen = fireNext();
        assertEquals(MathActivity.class.getName(), screen.getComponent().getClassName());
        AlarmInstance instance = instanceOf(screen);
        assertEquals(alarm.id, instance.mAlarmId);
        // The instance named by the screen's URI belongs to this alarm and is already in the fired
        // state when the screen opens.
        assertEquals(AlarmInstance.FIRED_STATE, instance.mAlarmState);

        startService();
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(players.get(0).isLooping());
        // The ringtone plays on the alarm audio usage and loops until stopped.
        assertEquals(AudioAttributes.USAGE_ALARM, player.getAudioAttributes().getUsage());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        // Stopping vibration leaves the ringtone playing.
        AlarmService.stopVibration(app, instance);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void aRandomGameOpensTheSameScreenFromTheNotification() {
        Alarm alarm = saveAlarm();
        alarm.game = 9;
        Alarm.updateAlarm(app.getContentResolver(), alarm);
        AlarmStateManager.scheduleAlarm(app, alarm);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int firing = 0; firing < 2; firing++) { // after a snooze the next firing draws again
            Intent screen = fireNext();
            startService();
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            // The notification's content intent must open the same screen component that the
            // firing started.
            assertEquals(screen.getComponent(), shadowOf(shown.contentIntent).getSavedIntent().getComponent());
            // Snoozing reschedules the instance, so the next loop pass has an entry to fire.
            AlarmStateManager.setSnoozeState(app, instanceOf(screen));
        }
    }

    /** The media store's playlist members: playlist 4 holds audio 21 then 20. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Only the members query of playlist 4 returns rows. Any other query gets an empty
            // cursor with the requested columns.
            if (uri.getPath().equals("/external/audio/playlists/4/members")) {
                c.addRow(new Object[]{21L});
                c.addRow(new Object[]{20L});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPlaylistRingtonePlaysItsFirstTrack() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Alarm alarm = saveAlarm();
        alarm.alert = Uri.parse("content://media/external/audio/playlists/4");
        Alarm.updateAlarm(app.getContentResolver(), alarm);
        AlarmStateManager.scheduleAlarm(app, alarm);
        fireNext();
        startService();
        // The first member row is 21, so the player must use media/21 even though 20 is the lower
        // id.
        assertEquals(DataSource.toDataSource(app, Uri.parse("content://media/external/audio/media/21")),
                shadowOf(players.get(0)).getDataSource());
    }

    @Test
    public void solvingTheGameDismissesAndSchedulesTheNextDay() {
        boolean[] everyDay = {true, true, true, true, true, true, true};
        saveAlarm(everyDay);
        Intent screen = fireNext();
        startService();
        AlarmInstance fired = instanceOf(screen);
        MathActivity game = open(screen);
        // Matches tasks shaped like "(a + b) op c", where op is any non-digit text. The answer is
        // taken as (a + b) times c. For example, "(3 + 4) x 5" gives 35, so the buttons math_3
        // then math_5 are clicked.
        Pattern task = Pattern.compile("\\((\\d+) \\+ (\\d+)\\) \\D+ (\\d+)");
        for (int step = 0; step < 3; step++) {
            Matcher m = task.matcher(((TextView) game.findViewById(R.id.math_text_task)).getText());
            assertTrue(m.find());
            int answer = (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2))) * Integer.parseInt(m.group(3));
            for (char digit : String.valueOf(answer).toCharArray()) {
                game.findViewById(game.getResources().getIdentifier("math_" + digit, "id", game.getPackageName()))
                        .performClick();
            }
            // Advancing the looper clock one second lets delayed work run before the next task
            // text is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(game.isFinishing());
        assertEquals(AlarmInstance.DISMISSED_STATE, instanceOf(screen).mAlarmState);
        // Dismissal releases the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The most recent broadcast must be the done action that closes any open alarm screen.
        assertEquals(AlarmService.ALARM_DONE_ACTION, sent.get(sent.size() - 1).getAction());
        // A daily alarm is next due one day after this firing's time, within one hour.
        assertEquals(fired.mTime + Duration.ofDays(1).toMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs(),
                Duration.ofHours(1).toMillis()); // a daylight-saving change may shift it by an hour
    }

    @Test
    public void dismissingSwitchesAOneTimeAlarmOffAndASecondDismissChangesNothing() {
        Alarm alarm = saveAlarm();
        AlarmInstance instance = instanceOf(fireNext());
        // Dismissing a one-time alarm switches the alarm itself off and leaves nothing scheduled.
        AlarmStateManager.setDismissState(app, instance);
        assertFalse(Alarm.getAlarm(app.getContentResolver(), alarm.id).enabled);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        alarm.enabled = true;
        Alarm.updateAlarm(app.getContentResolver(), alarm);
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        // The instance is already dismissed, so a second dismiss neither disables the re-enabled
        // alarm nor sends a broadcast.
        AlarmStateManager.setDismissState(app, instance);
        assertTrue(Alarm.getAlarm(app.getContentResolver(), alarm.id).enabled);
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void backSnoozesRefiresAfterTheSnoozeLengthAndStopsAtTheLimit() {
        // A five-minute snooze with a limit of one snooze.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("snooze_duration", "5").putString("snooze_counter", "1").commit();
        saveAlarm();
        Intent screen = fireNext();
        ActivityController<MathActivity> first = Robolectric.buildActivity(MathActivity.class, screen).setup();
        first.get().onBackPressed();
        // Taken just after the back press, so it may run slightly ahead of the service's own
        // clock. The assertion below allows 5000 ms.
        long snoozeEnd = System.currentTimeMillis() + Duration.ofMinutes(5).toMillis();
        shadowOf(Looper.getMainLooper()).idle();
        AlarmInstance snoozed = instanceOf(screen);
        assertEquals(AlarmInstance.SNOOZE_STATE, snoozed.mAlarmState);
        assertEquals(1, snoozed.mSnoozeCounter);
        assertEquals(snoozeEnd, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 5000);
        assertTrue(first.get().isFinishing()); // ALARM_DONE closed it

        Intent again = fireNext();
        // The refiring reuses the same instance URI rather than creating a new instance.
        assertEquals(screen.getData(), again.getData());
        MathActivity second = open(again);
        second.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // With the snooze limit reached, back keeps the instance fired, schedules nothing and
        // leaves the screen open, showing zero remaining snoozes.
        assertEquals(AlarmInstance.FIRED_STATE, instanceOf(again).mAlarmState);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(second.isFinishing());
        assertNotNull(findText(second.getWindow().getDecorView(),
                app.getString(R.string.remaining_snoozes) + ": 0"));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly.
     * Returns null when no view in the tree matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pickingThePhoneUpLowersTheVolumeAndLeavingRestoresIt() throws InterruptedException {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 6, 0);
        saveAlarm();
        ActivityController<MathActivity> screen = Robolectric.buildActivity(MathActivity.class, fireNext()).setup();
        // Each reading puts gravity along the y axis, as when the phone is held upright. After
        // seven of them, the alarm stream is expected to drop from 6 to 1.
        for (int i = 0; i < 7; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 9.8f, 0f}).build());
        }
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // Pausing the screen is what makes the app restore the volume. StoreHost.await keeps
        // idling the main looper for up to five seconds until it does.
        screen.pause();
        StoreHost.await(() -> audio.getStreamVolume(AudioManager.STREAM_ALARM) == 6); // put back after a second
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void theNotificationsSnoozeReachesTheOpenScreen() throws Exception {
        saveAlarm();
        Intent screen = fireNext();
        startService();
        MathActivity game = open(screen);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The first action on the ringing notification is snooze.
        Notification.Action snooze = posted.get(0).actions[0];
        assertEquals(app.getString(R.string.alarm_snooze), snooze.title.toString());
        snooze.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmInstance.SNOOZE_STATE, instanceOf(screen).mAlarmState);
        // Snoozing from the notification also closes the game screen that is already open.
        assertTrue(game.isFinishing());
    }
}
