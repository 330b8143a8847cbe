package com.lorvirio.WakeUpAlarm.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.lorvirio.WakeUpAlarm.MainActivity;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.colorpicker.ColorPickerPreference;

/**
 * The settings the app reads: snooze_counter ("-1" unlimited), snooze_duration (minutes),
 * reduce_alarm_volume ("0".."3") and the primary colour. A new colour is shown on the toolbar
 * and status bar at once; the game screens read it when they start.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (ColorPickerPreference.KEY.equals(key) && getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).changeToCustomColor();
    }
}
