/*
 * Manages the timers stored in shared preferences and shows each one's time left, updated by a 100
 * ms Handler loop. A button changes a TimerObj, and save then writes it back, passes it to
 * TimerReceiver.updateAlarm and restarts the loop. Each tick recomputes the time left of running
 * timers. A timer at zero is broadcast to TimerReceiver as TIMER_DONE and marked done. mTimers is
 * the adapter's own list, so it is refilled in place rather than replaced.
 */
package com.lorvirio.WakeUpAlarm.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.dialogs.LabelDialogFragment;
import com.lorvirio.WakeUpAlarm.timer.TimerObj;
import com.lorvirio.WakeUpAlarm.timer.TimerReceiver;

import java.util.List;

/**
 * Lists the timers kept in SharedPreferences. Each has start/pause, reset and rename; the time
 * left counts down on screen. At zero TimerReceiver alerts, from AlarmManager or from this screen.
 */
public class TimerFragment extends Fragment {
    private SharedPreferences mPrefs;
    private List<TimerObj> mTimers;
    private ArrayAdapter<TimerObj> mAdapter;
    private final Handler mHandler = new Handler();
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // running records whether any timer still needs ticking. The loop stops when none
            // does, and restartTick starts it again.
            boolean running = false;
            for (TimerObj t : mTimers) {
                if (t.mState != TimerObj.STATE_RUNNING) continue;
                // updateTimeLeft gives the milliseconds left. Zero sends TIMER_DONE with this
                // timer's id, then marks the timer done.
                if (t.updateTimeLeft() == 0) {
                    getActivity().sendBroadcast(new Intent(getActivity(), TimerReceiver.class)
                            .setAction(TimerReceiver.TIMER_DONE).putExtra(TimerReceiver.EXTRA_TIMER_ID, t.mTimerId));
                    t.setDone();
                } else running = true;
            }
            // Redraws every row on each tick, which also recomputes the text of timers that are
            // not running.
            mAdapter.notifyDataSetChanged();
            if (running) mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_timer, container, false);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mTimers = TimerObj.loadTimersFromSharedPrefs(mPrefs);
        final EditText minutes = (EditText) v.findViewById(R.id.timer_minutes);
        final EditText seconds = (EditText) v.findViewById(R.id.timer_seconds);
        v.findViewById(R.id.timer_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields count as 0. For example, 1 minute and 30 seconds gives (60 + 30) *
                // 1000 = 90000 ms. A total of zero or less adds nothing.
                long length = (parse(minutes) * 60 + parse(seconds)) * 1000;
                if (length <= 0) return;
                // The new timer is written to preferences before it is listed, so the reload in
                // onResume keeps it.
                TimerObj t = new TimerObj(mPrefs, length);
                t.writeToSharedPref(mPrefs);
                mTimers.add(t);
                mAdapter.notifyDataSetChanged();
            }
        });
        // The adapter wraps mTimers itself. Changing that list and calling notifyDataSetChanged is
        // how rows are added or updated.
        mAdapter = new ArrayAdapter<TimerObj>(getActivity(), R.layout.timer_item, mTimers) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null)
                    row = LayoutInflater.from(getContext()).inflate(R.layout.timer_item, parent, false);
                final TimerObj t = getItem(position);
                ((TextView) row.findViewById(R.id.timer_label)).setText(t.mLabel);
                ((TextView) row.findViewById(R.id.timer_time)).setText(DateUtils.formatElapsedTime((t.updateTimeLeft() + 999) / 1000));
                Button start = (Button) row.findViewById(R.id.timer_start);
                start.setText(t.mState == TimerObj.STATE_RUNNING ? R.string.timer_pause : R.string.timer_start);
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (t.mState == TimerObj.STATE_RUNNING) t.pause();
                        else t.start();
                        save(t);
                    }
                });
                row.findViewById(R.id.timer_reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        t.reset();
                        save(t);
                    }
                });
                row.findViewById(R.id.timer_rename).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LabelDialogFragment.newInstance(t, t.mLabel, getTag()).show(getFragmentManager(), "label_dialog");
                    }
                });
                return row;
            }
        };
        ((ListView) v.findViewById(R.id.timers_list)).setAdapter(mAdapter);
        return v;
    }

    private static long parse(EditText field) {
        String s = field.getText().toString().trim();
        // A blank field counts as zero.
        return s.isEmpty() ? 0 : Long.parseLong(s);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver may have marked timers done while the screen was away.
        mTimers.clear();
        // Refilling in place keeps the adapter pointed at the same list.
        mTimers.addAll(TimerObj.loadTimersFromSharedPrefs(mPrefs));
        restartTick();
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacks(mTick);
        super.onPause();
    }

    /** Stores and shows the label given in the rename dialog. */
    public void setLabel(TimerObj timer, String label) {
        // Matches by id rather than by reference to the object passed in. Each match is written
        // back to preferences.
        for (TimerObj t : mTimers) {
            if (t.mTimerId == timer.mTimerId) {
                t.mLabel = label;
                t.writeToSharedPref(mPrefs);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void save(TimerObj t) {
        t.writeToSharedPref(mPrefs);
        // Every start, pause or reset is both stored and handed to TimerReceiver before the loop
        // restarts.
        TimerReceiver.updateAlarm(getActivity(), t);
        restartTick();
    }

    private void restartTick() {
        // Removing any pending tick first keeps a single 100 ms loop, even when actions come in
        // quick succession.
        mHandler.removeCallbacks(mTick);
        mTick.run();
    }
}
