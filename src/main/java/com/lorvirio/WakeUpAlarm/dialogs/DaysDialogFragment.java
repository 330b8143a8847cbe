/*
 * Shows an alarm's repeat days as a checkbox dialog and reports the edited days back to the
 * hosting activity. newInstance puts the alarm and the caller's tag into the arguments.
 * onCreateDialog edits a copy of the days, and only OK passes that copy, the alarm and the tag to
 * the activity.
 */
package com.lorvirio.WakeUpAlarm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.provider.Alarm;

/**
 * The seven days (Monday first) as checkboxes. OK hands the seven booleans, with the tag of the
 * fragment that opened the dialog, to the activity's handler.
 */
public class DaysDialogFragment extends DialogFragment {
    private static final String KEY_ALARM = "alarm";
    private static final String KEY_TAG = "tag";

    public static DaysDialogFragment newInstance(Alarm alarm, String tag) {
        Bundle args = new Bundle();
        // Kept in the arguments, so a recreated dialog rebuilds from them.
        args.putParcelable(KEY_ALARM, alarm);
        args.putString(KEY_TAG, tag);
        DaysDialogFragment frag = new DaysDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Alarm alarm = getArguments().getParcelable(KEY_ALARM);
        // A copy, so ticking boxes leaves the alarm's own array unchanged and Cancel simply drops
        // the edits.
        final boolean[] days = alarm.repeatDays.clone();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.days_dialog_title)
                .setMultiChoiceItems(R.array.repeat_days_entries, days, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the row index, Monday 0 to Sunday 6, matching repeatDays.
                        days[which] = isChecked;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the activity does not implement the handler, OK just closes the
                        // dialog.
                        if (getActivity() instanceof AlarmRepeatDaysDialogHandler)
                            ((AlarmRepeatDaysDialogHandler) getActivity()).onDialogRepeatDaysSet(alarm, days,
                                    getArguments().getString(KEY_TAG));
                    }
                })
                .create();
    }

    public interface AlarmRepeatDaysDialogHandler {
        void onDialogRepeatDaysSet(Alarm alarm, boolean[] repeatDays, String fragmentTag);
    }
}
