/*
 * Offers a fixed list of primary colours in a dialog and saves the pick as an int under KEY.
 * getPrimaryBackground reads the colour back, with a resource default. changeColorByFactor scales
 * a colour's channels to make lighter or darker shades.
 */
package com.lorvirio.WakeUpAlarm.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.lorvirio.WakeUpAlarm.R;

/**
 * The primary colour setting: a preference that picks one of a few colours. The screens read the
 * saved colour through getPrimaryBackground.
 */
public class ColorPickerPreference extends Preference {
    public static final String KEY = "primary_color";
    public static final int[] COLORS = {0xFF3F51B5, 0xFF009688, 0xFF9C27B0, 0xFFE91E63, 0xFF795548, 0xFF607D8B};

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        String[] names = new String[COLORS.length];
        // Items show the RGB part as hex, so 0xFF009688 & 0xFFFFFF gives "#009688"; the dialog's
        // which index matches COLORS.
        for (int i = 0; i < COLORS.length; i++) names[i] = String.format("#%06X", COLORS[i] & 0xFFFFFF);
        new AlertDialog.Builder(getContext()).setTitle(getTitle()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The pick is saved only if the change listener accepts it; notifyChanged then
                // refreshes the preference's shown state.
                if (callChangeListener(COLORS[which])) persistInt(COLORS[which]);
                notifyChanged();
            }
        }).show();
    }

    /** The saved primary colour, else R.color.defaultCustomColor. */
    public static int getPrimaryBackground(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(KEY, ContextCompat.getColor(context, R.color.defaultCustomColor));
    }

    /** The colour with each channel multiplied by factor, capped at 255; alpha is kept. */
    public static int changeColorByFactor(int color, float factor) {
        // Channel 200 with factor 1.5 gives 300, capped to 255; factors below 1 darken, and the
        // int cast truncates.
        return Color.argb(Color.alpha(color),
                Math.min(255, (int) (Color.red(color) * factor)),
                Math.min(255, (int) (Color.green(color) * factor)),
                Math.min(255, (int) (Color.blue(color) * factor)));
    }
}
