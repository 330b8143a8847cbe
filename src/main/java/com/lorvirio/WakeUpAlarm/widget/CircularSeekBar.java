/*
 * Draws a faint full ring with a white arc over it, which starts at twelve o'clock and sweeps
 * clockwise in proportion to progress over max. A touch maps the angle of the touch point around
 * the view's centre to a progress value and passes it through setProgress.
 */
package com.lorvirio.WakeUpAlarm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring that shows progress out of max. Dragging around the ring sets the progress, unless
 * touch is switched off.
 */
public class CircularSeekBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress = 0;
    private boolean mIsTouchEnabled = true;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamping keeps values from callers and from drags within 0..mMax.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public void setIsTouchEnabled(boolean enabled) {
        mIsTouchEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side, and the oval is inset by one stroke so the
        // whole line stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        mPaint.setStrokeWidth(stroke);
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.WHITE);
        // -90 starts the arc at the top, so progress 25 of 100 sweeps 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so it passes to the parent.
        if (!mIsTouchEnabled) return false;
        // atan2(dx, -dy) measures clockwise from straight up in -180..180, and adding 360 then
        // taking the remainder folds it into 0..360. A touch right of centre gives 90, so with max
        // 100 the progress is 25.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        setProgress((int) Math.round((angle + 360) % 360 / 360 * mMax));
        return true;
    }
}
