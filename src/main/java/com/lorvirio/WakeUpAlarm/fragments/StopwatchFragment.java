/*
 * Shows stopwatch time kept in shared preferences and lets the user start, stop and reset it.
 * Start records SystemClock.elapsedRealtime as PREF_START. Stop stores StopwatchService.getElapsed
 * as PREF_ACCUM, and reset sets PREF_ACCUM to 0. A Handler loop redraws every 50 ms while
 * PREF_RUNNING is set and ends itself otherwise. Every state change goes through restartTick,
 * which redraws at once and restarts the loop when needed.
 */
package com.lorvirio.WakeUpAlarm.fragments;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.stopwatch.StopwatchService;

import java.util.Locale;

/**
 * Elapsed time with start/stop and reset. The state lives in SharedPreferences (see
 * StopwatchService), so the stopwatch runs on while the app is closed.
 */
public class StopwatchFragment extends Fragment {
    private SharedPreferences mPrefs;
    private TextView mTime;
    private Button mStart;
    private final Handler mHandler = new Handler();
    /**
     * Redraws and then reschedules itself only while running. After a stop or reset, the loop ends
     * after one final redraw.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            update();
            if (mPrefs.getBoolean(StopwatchService.PREF_RUNNING, false))
                mHandler.postDelayed(this, 50);
        }
    };

    /** H:MM:SS.hh or MM:SS.hh */
    public static String format(long ms) {
        // Whole seconds go to formatElapsedTime and hundredths are appended. For example, 3725430
        // ms gives 3725 s, shown as 1:02:05, plus 430/10 = 43, giving 1:02:05.43.
        return DateUtils.formatElapsedTime(ms / 1000) + String.format(Locale.US, ".%02d", (ms % 1000) / 10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stopwatch, container, false);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mTime = (TextView) v.findViewById(R.id.stopwatch_time);
        mStart = (Button) v.findViewById(R.id.stopwatch_start);
        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean running = mPrefs.getBoolean(StopwatchService.PREF_RUNNING, false);
                // getElapsed is read before this edit, so stopping stores the total so far as
                // PREF_ACCUM. Starting only sets the flag and a new PREF_START, and each pair of
                // values goes out in one apply.
                if (running)
                    mPrefs.edit().putBoolean(StopwatchService.PREF_RUNNING, false)
                            .putLong(StopwatchService.PREF_ACCUM, StopwatchService.getElapsed(mPrefs)).apply();
                else
                    mPrefs.edit().putBoolean(StopwatchService.PREF_RUNNING, true)
                            .putLong(StopwatchService.PREF_START, SystemClock.elapsedRealtime()).apply();
                // apply updates the in-memory preferences at once, so this immediate tick already
                // sees the new state.
                restartTick();
            }
        });
        v.findViewById(R.id.stopwatch_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPrefs.edit().putBoolean(StopwatchService.PREF_RUNNING, false)
                        .putLong(StopwatchService.PREF_ACCUM, 0).apply();
                restartTick();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The time kept counting in preferences while paused. This restarts the loop that onPause
        // removed.
        restartTick();
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacks(mTick);
        super.onPause();
    }

    private void restartTick() {
        // Removing any pending tick first keeps a single loop. Without it, repeated clicks would
        // stack several 50 ms loops.
        mHandler.removeCallbacks(mTick);
        mTick.run();
    }

    private void update() {
        mTime.setText(format(StopwatchService.getElapsed(mPrefs)));
        mStart.setText(mPrefs.getBoolean(StopwatchService.PREF_RUNNING, false) ? R.string.stopwatch_stop : R.string.stopwatch_start);
    }
}
