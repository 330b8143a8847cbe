/*
 * Checks the settings screen that MainActivity shows after changeFragment(3), and MainActivity's
 * answer to a permission result. The colour test clicks the ColorPickerPreference row and checks
 * the toolbar and status bar. The snooze test writes snooze_duration, then lets AlarmStateManager
 * snooze a scheduled instance. The permission test feeds results straight into
 * onRequestPermissionsResult.
 */
package com.lorvirio.WakeUpAlarm.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.lorvirio.WakeUpAlarm.MainActivity;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.alarms.AlarmStateManager;
import com.lorvirio.WakeUpAlarm.colorpicker.ColorPickerPreference;
import com.lorvirio.WakeUpAlarm.provider.Alarm;
import com.lorvirio.WakeUpAlarm.provider.AlarmInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen as MainActivity shows it, and MainActivity's permission explanation. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling commits the fragment change before the lookup; the cast expects settings to now fill
     * fragment_content.
     */
    private SettingsFragment openSettings() {
        activity.changeFragment(3);
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_content);
    }

    @Test
    public void pickedColourShowsOnToolbarAndStatusBar() {
        SettingsFragment settings = openSettings();
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // Keeps the last ColorPickerPreference position found; with none, position stays -1.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof ColorPickerPreference) position = i;
        // The click goes through PreferenceScreen.onItemClick and opens the chooser as the latest
        // AlertDialog; item 1 picks COLORS[1].
        screen.onItemClick(list, null, position, 0);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1);
        int colour = ColorPickerPreference.COLORS[1];
        assertEquals(colour, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        // The status bar gets the picked colour with each channel scaled by 0.8 and truncated, so
        // a channel of 255 becomes 204.
        assertEquals(Color.rgb((int) (Color.red(colour) * 0.8), (int) (Color.green(colour) * 0.8),
                (int) (Color.blue(colour) * 0.8)), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void snoozeLengthSettingIsWhatSnoozeReads() {
        Alarm alarm = Alarm.addAlarm(activity.getContentResolver(), new Alarm(6, 0));
        AlarmInstance instance = AlarmStateManager.scheduleAlarm(activity, alarm);
        ((ListPreference) openSettings().findPreference("snooze_duration")).setValue("5");
        // Clock reads before and after the snooze bound its time, so the check holds however long
        // the call takes: 5 minutes is 300000 ms past either bound.
        long before = System.currentTimeMillis();
        AlarmStateManager.setSnoozeState(activity, instance);
        long after = System.currentTimeMillis();
        assertTrue(instance.mTime >= before + 5 * 60000L && instance.mTime <= after + 5 * 60000L);
    }

    @Test
    public void deniedPhoneStateShowsExplanationOnly() {
        String[] permissions = {"android.permission.CAMERA", "android.permission.READ_PHONE_STATE"};
        // Results are matched to permissions by index: a denied CAMERA with a granted
        // READ_PHONE_STATE shows no dialog, while the reverse shows the phone explanation.
        activity.onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST_MULTIPLE, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST_MULTIPLE, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog explanation = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explanation.isShowing());
        assertEquals(activity.getString(R.string.permission_denied_phone_title), shadowOf(explanation).getTitle().toString());
    }
}
