/*
 * Lets the user edit the label of an alarm or a timer and reports the text back to the host
 * activity. A factory stores the item under the key for its kind, along with the current label and
 * the caller's tag, in the fragment arguments. onCreateDialog reads those arguments to prefill the
 * field. The OK listener reads them again to pick which handler interface to call. Because
 * everything lives in the arguments bundle, the dialog keeps its item and tag when the framework
 * recreates the fragment.
 */
package com.lorvirio.WakeUpAlarm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.provider.Alarm;
import com.lorvirio.WakeUpAlarm.timer.TimerObj;

/**
 * Edits the label of an alarm or of a timer. OK hands the new label, with the tag of the fragment
 * that opened the dialog, to the activity's handler.
 */
public class LabelDialogFragment extends DialogFragment {
    private static final String KEY_LABEL = "label";
    /**
     * Each factory fills only one of KEY_ALARM and KEY_TIMER, so the OK listener tells the item's
     * kind by which one is non-null.
     */
    private static final String KEY_ALARM = "alarm";
    private static final String KEY_TIMER = "timer";
    private static final String KEY_TAG = "tag";

    public static LabelDialogFragment newInstance(Alarm alarm, String label, String tag) {
        return newInstance(KEY_ALARM, alarm, label, tag);
    }

    public static LabelDialogFragment newInstance(TimerObj timer, String label, String tag) {
        return newInstance(KEY_TIMER, timer, label, tag);
    }

    /**
     * One shared builder serves both kinds because Alarm and TimerObj both go in as a Parcelable.
     * The tag is stored unchanged so it reaches the handler exactly as given.
     */
    private static LabelDialogFragment newInstance(String key, android.os.Parcelable item, String label, String tag) {
        Bundle args = new Bundle();
        args.putParcelable(key, item);
        args.putString(KEY_LABEL, label);
        args.putString(KEY_TAG, tag);
        LabelDialogFragment frag = new LabelDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final EditText labelBox = new EditText(getActivity());
        labelBox.setSingleLine();
        labelBox.setText(args.getString(KEY_LABEL));
        // Puts the cursor after the prefilled label, so typing extends it rather than starting at
        // the front.
        labelBox.setSelection(labelBox.getText().length());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_dialog_title)
                .setView(labelBox)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whitespace is trimmed, so a label of only spaces is handed on as an
                        // empty string.
                        String label = labelBox.getText().toString().trim();
                        String tag = args.getString(KEY_TAG);
                        // Only one of the two items was stored, so at most one handler call fires.
                        // If the activity implements neither interface, OK just closes the dialog
                        // without effect.
                        Alarm alarm = args.getParcelable(KEY_ALARM);
                        if (alarm != null && getActivity() instanceof AlarmLabelDialogHandler)
                            ((AlarmLabelDialogHandler) getActivity()).onDialogLabelSet(alarm, label, tag);
                        TimerObj timer = args.getParcelable(KEY_TIMER);
                        if (timer != null && getActivity() instanceof TimerLabelDialogHandler)
                            ((TimerLabelDialogHandler) getActivity()).onDialogLabelSet(timer, label, tag);
                    }
                })
                .create();
    }

    /**
     * The host activity implements this to receive an alarm's new label. fragmentTag is the tag
     * that was given to newInstance.
     */
    public interface AlarmLabelDialogHandler {
        void onDialogLabelSet(Alarm alarm, String label, String fragmentTag);
    }

    /**
     * The timer counterpart of AlarmLabelDialogHandler, called with the same trimmed label and
     * tag.
     */
    public interface TimerLabelDialogHandler {
        void onDialogLabelSet(TimerObj timer, String label, String fragmentTag);
    }
}
