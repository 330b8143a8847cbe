package com.lorvirio.WakeUpAlarm.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's clock text view: the platform's TextClock, so that layouts and code can name it in
 * one place.
 */
public class TextClock extends android.widget.TextClock {
    public TextClock(Context context) {
        super(context);
    }

    public TextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
