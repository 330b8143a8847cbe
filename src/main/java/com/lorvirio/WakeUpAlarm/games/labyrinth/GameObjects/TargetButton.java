/*
 * Holds the goal's centre, a square hit box one ball diameter wide and two pictures, one for each
 * value of state. draw chooses the picture by state and centres it on position at the picture's
 * own size.
 */
package com.lorvirio.WakeUpAlarm.games.labyrinth.GameObjects;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lorvirio.WakeUpAlarm.framework.math.Rectangle;
import com.lorvirio.WakeUpAlarm.framework.math.Vector2;
import com.lorvirio.WakeUpAlarm.games.labyrinth.GameRenderer;

/**
 * The hole the ball has to reach, with position at its centre. state is 0 while empty and 1 once
 * the ball is in.
 */
public class TargetButton {
    public Vector2 position;
    public Rectangle bounds;
    public int state = 0;
    private Drawable drawableOff, drawableOn;

    public TargetButton(Drawable drawableOff, Drawable drawableOn, GameRenderer renderer, float x, float y) {
        this.drawableOff = drawableOff;
        this.drawableOn = drawableOn;
        this.position = new Vector2(x, y);
        float size = Ball.BALL_RADIUS * 2;
        // A box of side 2 * BALL_RADIUS centred on (x, y); for example, a radius of 10 gives a 20
        // by 20 box from x - 10 to x + 10.
        this.bounds = new Rectangle(x - size / 2, y - size / 2, size, size);
    }

    public void draw(Canvas canvas) {
        Drawable drawable = state == 1 ? drawableOn : drawableOff;
        // If the picture for the current state is null, nothing is drawn.
        if (drawable == null) return;
        // The picture keeps its intrinsic size, not the size of bounds. Integer halving drops an
        // odd pixel: a width of 31 gives halfW 15 and a 30-pixel span.
        int halfW = drawable.getIntrinsicWidth() / 2, halfH = drawable.getIntrinsicHeight() / 2;
        drawable.setBounds((int) position.x - halfW, (int) position.y - halfH, (int) position.x + halfW, (int) position.y + halfH);
        drawable.draw(canvas);
    }
}
