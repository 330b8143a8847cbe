package com.lorvirio.WakeUpAlarm.games.memory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A grid tile that is as tall as it is wide.
 */
public class SquareGridItemView extends ImageView {

    public SquareGridItemView(Context context) {
        super(context);
    }

    public SquareGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
