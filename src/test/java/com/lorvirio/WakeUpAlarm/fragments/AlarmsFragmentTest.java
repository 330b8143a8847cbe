/*
 * Exercises the alarms screen through a MainActivity that setUp builds before each test and then
 * idles. pick() adds an alarm with the add button and the time picker, then reads it back from the
 * content provider. Each edit test opens an editor from the first row, answers a dialog or a
 * started-for-result activity, idles the main looper, and checks both the stored Alarm and the row
 * text. Work posted to the main looper runs only on idle(), so most steps are followed by it. The
 * last test sends raw touch events to see how the triangle view follows a drag and springs back.
 */
package com.lorvirio.WakeUpAlarm.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.MainActivity;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.dialogs.ItemListActivity;
import com.lorvirio.WakeUpAlarm.dialogs.RingtoneListActivity;
import com.lorvirio.WakeUpAlarm.provider.Alarm;
import com.lorvirio.WakeUpAlarm.provider.AlarmInstance;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Calendar;

/** The alarms screen's jobs, driven through MainActivity as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsFragmentTest {
    private MainActivity activity;
    private ContentResolver cr;

    @Before
    public void setUp() {
        // The content resolver is kept for provider reads; idling afterwards lets the fragment
        // transaction and posted work finish before a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        cr = activity.getContentResolver();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whatever fragment sits in fragment_content; the cast fails if another screen is showing.
     */
    private AlarmsFragment fragment() {
        return (AlarmsFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Adds an alarm with the add button and the time picker's OK; returns it from the provider. */
    private Alarm pick(int hour, int minute) {
        // The picker fragment is found by its time_picker tag only after idling; its radial layout
        // is set directly and the OK button inside the picker's own view confirms.
        activity.findViewById(R.id.alarms_add).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("time_picker");
        ((RadialPickerLayout) picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker))
                .setTime(new Timepoint(hour, minute));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
        // Returns the provider's first alarm, which is the new one only because each test starts
        // with no alarms and picks once.
        return Alarm.getAlarms(cr).get(0);
    }

    /**
     * Builds a new view for position 0 on each call, so text read after an edit reflects the saved
     * alarm.
     */
    private View row() {
        ListView list = (ListView) activity.findViewById(R.id.alarms_list);
        return list.getAdapter().getView(0, null, list);
    }

    private String rowText(int id) {
        return ((TextView) row().findViewById(id)).getText().toString();
    }

    /**
     * Idles first so the dialog fragment is committed before the tag lookup; a tag with no
     * fragment throws.
     */
    private AlertDialog dialog(String tag) {
        idle();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Takes the next for-result start off the shadow's queue; the request intent is then reused to
     * deliver the answer through receiveResult.
     */
    private Intent nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void pickerAddsEnabledScheduledAlarmAndItsRow() {
        Alarm alarm = pick(7, 30);
        assertEquals(1, Alarm.getAlarms(cr).size());
        assertEquals(7, alarm.hour);
        assertEquals(30, alarm.minutes);
        assertTrue(alarm.enabled);
        assertNotNull(AlarmInstance.getActiveInstance(cr, alarm.id));
        assertTrue(rowText(R.id.alarm_time).contains("7:30"));
    }

    @Test
    public void labelDialogRenamesAlarm() {
        Alarm alarm = pick(6, 0);
        row().findViewById(R.id.alarm_edit_label).performClick();
        AlertDialog d = dialog("label_dialog");
        ((EditText) shadowOf(d).getView()).setText("Gym");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Gym", Alarm.getAlarm(cr, alarm.id).label);
        assertEquals("Gym", rowText(R.id.alarm_label));
    }

    @Test
    public void daysDialogSetsRepeatDaysAndReschedules() {
        Alarm alarm = pick(6, 0);
        assertEquals(activity.getString(R.string.alarm_once), rowText(R.id.alarm_days));
        row().findViewById(R.id.alarm_edit_days).performClick();
        AlertDialog d = dialog("days_dialog");
        // Items 0 and 4 become repeatDays[0] and [4], which the row shows as Mon, Fri.
        shadowOf(d).clickOnItem(0);
        shadowOf(d).clickOnItem(4);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        boolean[] days = Alarm.getAlarm(cr, alarm.id).repeatDays;
        assertTrue(days[0] && days[4]);
        assertFalse(days[1] || days[2] || days[3] || days[5] || days[6]);
        assertEquals("Mon, Fri", rowText(R.id.alarm_days));
        // The next instance must fall on one of the chosen days, which shows the alarm was
        // rescheduled after the edit.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(AlarmInstance.getActiveInstance(cr, alarm.id).mTime);
        int day = next.get(Calendar.DAY_OF_WEEK);
        assertTrue(day == Calendar.MONDAY || day == Calendar.FRIDAY);
    }

    @Test
    public void gameListResultIsSavedOnAlarm() {
        Alarm alarm = pick(6, 0);
        row().findViewById(R.id.alarm_edit_game).performClick();
        Intent request = nextForResult();
        assertEquals(ItemListActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(ItemListActivity.GAME_LIST_ID, request.getIntExtra(ItemListActivity.DESIRED_LIST, -1));
        // Returns code 4 at difficulty 2, which the row shows as Memory · Hard.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(ItemListActivity.RESULT_ITEM_CODE, 4).putExtra(ItemListActivity.RESULT_DIFFICULTY_CODE, 2));
        idle();
        alarm = Alarm.getAlarm(cr, alarm.id);
        assertEquals(4, alarm.game);
        assertEquals(2, alarm.difficulty);
        assertEquals("Memory · Hard", rowText(R.id.alarm_game));
    }

    @Test
    public void ringtoneSourceThenPickedUriIsSaved() {
        Alarm alarm = pick(6, 0);
        row().findViewById(R.id.alarm_edit_ringtone).performClick();
        Intent request = nextForResult();
        assertEquals(RingtoneListActivity.class.getName(), request.getComponent().getClassName());
        assertNotNull(request.getStringExtra(RingtoneListActivity.EXTRA_RINGTONE_TITLE));
        // Choosing the playlist source does not end the flow: a playlist pick activity follows,
        // and only the URI it returns is saved as the alert.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneListActivity.RESULT_ITEM_CODE, RingtoneListActivity.PLAYLIST_ID));
        Intent picker = nextForResult();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, picker.getData());
        Uri playlist = Uri.parse("content://media/external/audio/playlists/5");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(playlist));
        assertEquals(playlist, Alarm.getAlarm(cr, alarm.id).alert);
    }

    @Test
    public void backReturnsToAlarmsThenCollapsesThenLeaves() {
        pick(6, 0);
        // Screen 3 is the settings screen (SettingsFragmentTest reads it as one). Back then
        // returns to alarms, a second back folds the expanded row's editors, and only a third
        // finishes the activity.
        activity.changeFragment(3);
        idle();
        activity.onBackPressed();
        idle();
        assertTrue(fragment() instanceof AlarmsFragment);
        row().performClick();
        assertEquals(View.VISIBLE, row().findViewById(R.id.alarm_editors).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, row().findViewById(R.id.alarm_editors).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dragMovesTriangleTopWithinScreenAndReleaseSpringsBack() {
        // A second MainActivity opened on the alarms screen by intent extra is checked first; the
        // rest of the test uses the setUp activity.
        Intent alarmScreen = new Intent().putExtra(MainActivity.SELECT_FRAGMENT_INTENT_EXTRA, MainActivity.ALARM_FRAG_ID);
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, alarmScreen).setup().get();
        idle();
        long t = SystemClock.uptimeMillis();
        // Down at x=100 and a move to x=140 give a top offset of 40; y stays at 200 throughout.
        opened.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        opened.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 140, 200, 0));
        assertEquals(40f, ((AlarmsFragment) opened.getFragmentManager().findFragmentById(R.id.fragment_content)).mTriangle.mTopOffset, 0.01f);

        AlarmsFragment.TriangleView triangle = fragment().mTriangle;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 140, 200, 0));
        assertEquals(40f, triangle.mTopOffset, 0.01f);
        // A move to x=5000 overshoots, and the offset is held at half the triangle's width instead
        // of 4900.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 5000, 200, 0));
        assertTrue(triangle.getWidth() > 0);
        assertEquals(triangle.getWidth() / 2f, triangle.mTopOffset, 0.01f);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 5000, 200, 0));
        // After release the offset returns to 0; two seconds of looper time lets that run to its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, triangle.mTopOffset, 0.01f);
    }
}
