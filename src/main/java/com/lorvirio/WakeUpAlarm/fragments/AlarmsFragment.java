/*
 * Lists the stored alarms and lets the user add, toggle and edit them. Every edit takes one path:
 * the Alarm object is changed, then saveAlarm writes it to the provider, passes it to
 * AlarmStateManager.scheduleAlarm and reloads the whole list, so rows show stored data. The label
 * and days dialogs are opened with this fragment's tag, and setLabel and setRepeatDays take their
 * results. Game and ringtone edits go through startActivityForResult, with mEditedAlarmId naming
 * the alarm; the ringtone takes two round trips, first a source and then the matching picker.
 * TriangleView is driven from outside through moveTriangleTop and stopTriangleMovement.
 */
package com.lorvirio.WakeUpAlarm.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.alarms.AlarmStateManager;
import com.lorvirio.WakeUpAlarm.colorpicker.ColorPickerPreference;
import com.lorvirio.WakeUpAlarm.dialogs.DaysDialogFragment;
import com.lorvirio.WakeUpAlarm.dialogs.ItemListActivity;
import com.lorvirio.WakeUpAlarm.dialogs.LabelDialogFragment;
import com.lorvirio.WakeUpAlarm.dialogs.RingtoneListActivity;
import com.lorvirio.WakeUpAlarm.provider.Alarm;
import com.lorvirio.WakeUpAlarm.provider.AlarmInstance;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The alarms screen: the alarms from the provider, a button that adds one with the time picker,
 * and rows that expand to their editors (label, repeat days, game and difficulty, ringtone,
 * vibrate). Every change is saved and the alarm rescheduled. A triangle at the top follows a
 * sideways drag (MainActivity hands it on) and springs back on release.
 */
public class AlarmsFragment extends Fragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * These request codes are what onActivityResult switches on. A REQUEST_RINGTONE_SOURCE result
     * does not save anything; it launches a second request, REQUEST_RINGTONE.
     */
    static final int REQUEST_GAME = 1;
    static final int REQUEST_RINGTONE_SOURCE = 2;
    static final int REQUEST_RINGTONE = 3;

    /**
     * Holds the ids of the rows whose editors are open. It is keyed by alarm id rather than list
     * position, so open rows stay open when refresh rebuilds the adapter contents.
     */
    private final Set<Long> mExpanded = new HashSet<>();
    private AlarmAdapter mAdapter;
    TriangleView mTriangle;
    /** The alarm whose game or ringtone is being picked in another activity. */
    private long mEditedAlarmId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_alarms, container, false);
        mTriangle = (TriangleView) v.findViewById(R.id.alarms_triangle);
        ListView list = (ListView) v.findViewById(R.id.alarms_list);
        mAdapter = new AlarmAdapter(getActivity());
        list.setAdapter(mAdapter);
        // The list swaps to this view whenever the adapter holds no alarms.
        list.setEmptyView(v.findViewById(R.id.alarms_empty));
        v.findViewById(R.id.alarms_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the current time, in 12- or 24-hour mode following the
                // device setting. onTimeSet receives the choice.
                Calendar now = Calendar.getInstance();
                TimePickerDialog picker = TimePickerDialog.newInstance(AlarmsFragment.this, now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
                picker.setAccentColor(ColorPickerPreference.getPrimaryBackground(getActivity()));
                picker.show(getFragmentManager(), "time_picker");
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so alarm changes made while this screen was hidden appear.
        refresh();
    }

    private ContentResolver resolver() {
        return getActivity().getContentResolver();
    }

    private void refresh() {
        // Clears first so the reload does not duplicate rows. ArrayAdapter.addAll then notifies
        // the list to redraw.
        mAdapter.clear();
        mAdapter.addAll(Alarm.getAlarms(resolver()));
    }

    /** Saves the alarm, schedules its next instance (or cancels it when off) and refreshes the list. */
    private void saveAlarm(Alarm alarm) {
        Alarm.updateAlarm(resolver(), alarm);
        // This runs after every kind of edit, even a label change, not only after the on/off
        // switch.
        AlarmStateManager.scheduleAlarm(getActivity(), alarm);
        refresh();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // The Alarm returned by addAlarm, not the one passed in, is the one scheduled. The
        // picker's seconds are dropped, since the alarm takes only hour and minute.
        Alarm alarm = Alarm.addAlarm(resolver(), new Alarm(hourOfDay, minute));
        AlarmStateManager.scheduleAlarm(getActivity(), alarm);
        refresh();
    }

    /**
     * Only the label of the given object is changed before the whole object is saved. Its other
     * fields are written back with whatever values it carried when the dialog was opened.
     */
    public void setLabel(Alarm alarm, String label) {
        alarm.label = label;
        saveAlarm(alarm);
    }

    /**
     * The array is stored by reference, not copied. daysText reads it by index against
     * repeat_days_short, so it must be no longer than that array.
     */
    public void setRepeatDays(Alarm alarm, boolean[] repeatDays) {
        alarm.repeatDays = repeatDays;
        saveAlarm(alarm);
    }

    /** Collapses every expanded row; true if one was open. */
    public boolean closeAllAlarms() {
        boolean anyOpen = !mExpanded.isEmpty();
        mExpanded.clear();
        // Redraws every row so each one hides its editors.
        mAdapter.notifyDataSetChanged();
        return anyOpen;
    }

    /**
     * dx is a change, not a position. TriangleView adds it to the current offset and then clamps
     * the result.
     */
    public void moveTriangleTop(float dx) {
        mTriangle.moveTop(dx);
    }

    public void stopTriangleMovement() {
        mTriangle.springBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The alarm is reloaded by id instead of kept from the click, so the saved result builds
        // on the stored values. A cancelled pick, missing data or no alarm found drops the result
        // without saving.
        Alarm alarm = Alarm.getAlarm(resolver(), mEditedAlarmId);
        if (resultCode != Activity.RESULT_OK || data == null || alarm == null) return;
        switch (requestCode) {
            case REQUEST_GAME:
                // The current values serve as the defaults, so a result missing either extra
                // leaves that field unchanged.
                alarm.game = data.getIntExtra(ItemListActivity.RESULT_ITEM_CODE, alarm.game);
                alarm.difficulty = data.getIntExtra(ItemListActivity.RESULT_DIFFICULTY_CODE, alarm.difficulty);
                break;
            case REQUEST_RINGTONE_SOURCE:
                // A source choice is not saved. It opens the matching picker, preselecting the
                // current alert, and returns before saveAlarm. mEditedAlarmId still names the
                // alarm when the REQUEST_RINGTONE result arrives and is saved.
                startActivityForResult(ringtonePicker(data.getIntExtra(RingtoneListActivity.RESULT_ITEM_CODE,
                        RingtoneListActivity.RINGTONE_ID), alarm.alert), REQUEST_RINGTONE);
                return;
            case REQUEST_RINGTONE:
                // the ringtone picker answers in an extra, the media pickers in the data Uri
                Uri uri = data.hasExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                        ? (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) : data.getData();
                // When no Uri came back, the alert stays as it was and nothing is saved.
                if (uri == null) return;
                alarm.alert = uri;
                break;
            default:
                // An unknown request code is ignored without saving.
                return;
        }
        saveAlarm(alarm);
    }

    /** The picker of a RingtoneListActivity source: system alarm sounds, a music file or a playlist. */
    private static Intent ringtonePicker(int source, Uri current) {
        // Any source other than music or playlist, including RINGTONE_ID and unknown values, opens
        // the system alarm-sound picker with the current alert preselected.
        switch (source) {
            case RingtoneListActivity.MUSIC_ID:
                return new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            case RingtoneListActivity.PLAYLIST_ID:
                return new Intent(Intent.ACTION_PICK, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
            default:
                return new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                        .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
                        .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current);
        }
    }

    private String ringtoneTitle(Uri alert) {
        Uri uri = alert != null ? alert : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
        return ringtone != null ? ringtone.getTitle(getActivity()) : uri.getLastPathSegment();
    }

    private class AlarmAdapter extends ArrayAdapter<Alarm> {
        /**
         * The adapter starts empty, and refresh fills it.
         */
        AlarmAdapter(Context context) {
            super(context, R.layout.alarm_row);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Rows are recycled, so every text, switch state, visibility and listener below is set
            // again for each position. Anything left unset would still show the previous alarm.
            if (row == null) row = LayoutInflater.from(getContext()).inflate(R.layout.alarm_row, parent, false);
            final Alarm alarm = getItem(position);
            // Uses today's date with the alarm's hour and minute, only so the time can be
            // formatted in the device's 12- or 24-hour style.
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, alarm.hour);
            time.set(Calendar.MINUTE, alarm.minutes);
            ((TextView) row.findViewById(R.id.alarm_time)).setText(DateFormat.getTimeFormat(getContext()).format(time.getTime()));
            ((TextView) row.findViewById(R.id.alarm_label)).setText(alarm.label);
            ((TextView) row.findViewById(R.id.alarm_days)).setText(daysText(alarm.repeatDays));
            // game goes through AlarmInstance.getGameIdx to become an index into the game entries.
            // difficulty indexes difficulty_entries directly, so it must lie within that array.
            String[] games = getResources().getStringArray(R.array.select_game_entries);
            String[] difficulties = getResources().getStringArray(R.array.difficulty_entries);
            ((TextView) row.findViewById(R.id.alarm_game)).setText(games[AlarmInstance.getGameIdx(alarm.game, getContext())]
                    + " · " + difficulties[alarm.difficulty]);

            CompoundButton onOff = (CompoundButton) row.findViewById(R.id.alarm_switch);
            // The old listener is detached before setChecked. Otherwise, setting a recycled switch
            // to this alarm's state would fire the previous alarm's listener and save that alarm
            // with the wrong value.
            onOff.setOnCheckedChangeListener(null);
            onOff.setChecked(alarm.enabled);
            onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    alarm.enabled = isChecked;
                    saveAlarm(alarm);
                }
            });
            CompoundButton vibrate = (CompoundButton) row.findViewById(R.id.alarm_vibrate);
            // Uses the same detach-then-set order as the on/off switch, for the same reason.
            vibrate.setOnCheckedChangeListener(null);
            vibrate.setChecked(alarm.vibrate);
            vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    alarm.vibrate = isChecked;
                    saveAlarm(alarm);
                }
            });

            row.findViewById(R.id.alarm_editors).setVisibility(mExpanded.contains(alarm.id) ? View.VISIBLE : View.GONE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the id was absent, so this one line toggles the
                    // row: open rows close and closed rows open. The redraw applies the new
                    // visibility.
                    if (!mExpanded.remove(alarm.id)) mExpanded.add(alarm.id);
                    notifyDataSetChanged();
                }
            });
            row.findViewById(R.id.alarm_edit_label).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This fragment's tag is passed through to the activity's handler along with
                    // the edited label.
                    LabelDialogFragment.newInstance(alarm, alarm.label, getTag()).show(getFragmentManager(), "label_dialog");
                }
            });
            row.findViewById(R.id.alarm_edit_days).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DaysDialogFragment.newInstance(alarm, getTag()).show(getFragmentManager(), "days_dialog");
                }
            });
            row.findViewById(R.id.alarm_edit_game).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onActivityResult gets no alarm of its own, so the id is kept here. Only one
                    // pick can be pending; a later click on another row replaces the id.
                    mEditedAlarmId = alarm.id;
                    startActivityForResult(new Intent(getActivity(), ItemListActivity.class)
                            .putExtra(ItemListActivity.DESIRED_LIST, ItemListActivity.GAME_LIST_ID)
                            .putExtra(ItemListActivity.SELECTED_ITEM_CODE, alarm.game)
                            .putExtra(ItemListActivity.SELECTED_ITEM_DIFFICULTY_CODE, alarm.difficulty), REQUEST_GAME);
                }
            });
            row.findViewById(R.id.alarm_edit_ringtone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditedAlarmId = alarm.id;
                    // The current sound's title is sent along, and the chosen source comes back as
                    // REQUEST_RINGTONE_SOURCE.
                    startActivityForResult(new Intent(getActivity(), RingtoneListActivity.class)
                            .putExtra(RingtoneListActivity.EXTRA_RINGTONE_TITLE, ringtoneTitle(alarm.alert)), REQUEST_RINGTONE_SOURCE);
                }
            });
            return row;
        }

        private String daysText(boolean[] days) {
            // Day names match repeatDays by index. For example, true, false, true gives the first
            // and third names joined by ", ". With no day set, the row shows the one-time text.
            String[] names = getResources().getStringArray(R.array.repeat_days_short);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < days.length; i++)
                if (days[i]) text.append(text.length() > 0 ? ", " : "").append(names[i]);
            return text.length() > 0 ? text.toString() : getString(R.string.alarm_once);
        }
    }

    /** A triangle along the top of the screen whose top corner can be dragged sideways. */
    public static class TriangleView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        /** The top corner's distance from the middle, within half the width either way. */
        float mTopOffset;
        /**
         * Holds the running spring-back animation, if any. Both moveTop and springBack cancel it
         * first, so a drag and an animation never write mTopOffset at the same time.
         */
        private ValueAnimator mSpring;

        public TriangleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mPaint.setColor(ColorPickerPreference.getPrimaryBackground(context));
        }

        void moveTop(float dx) {
            if (mSpring != null) mSpring.cancel();
            // The offset is clamped to half the width so the corner stays over the view. For
            // example, with width 1000, offset 450 and dx 100, the result is 500, not 550.
            float half = getWidth() / 2f;
            setTopOffset(Math.max(-half, Math.min(half, mTopOffset + dx)));
        }

        void springBack() {
            if (mSpring != null) mSpring.cancel();
            // Animates from wherever the corner is back to the middle. The overshoot interpolator
            // carries it briefly past zero before it settles.
            mSpring = ValueAnimator.ofFloat(mTopOffset, 0);
            mSpring.setInterpolator(new OvershootInterpolator());
            mSpring.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setTopOffset((Float) animation.getAnimatedValue());
                }
            });
            mSpring.start();
        }

        private void setTopOffset(float offset) {
            mTopOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The path is rebuilt on every draw from the current offset: bottom-left,
            // bottom-right, then the top corner at the middle shifted by mTopOffset.
            mPath.reset();
            mPath.moveTo(0, getHeight());
            mPath.lineTo(getWidth(), getHeight());
            mPath.lineTo(getWidth() / 2f + mTopOffset, 0);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
