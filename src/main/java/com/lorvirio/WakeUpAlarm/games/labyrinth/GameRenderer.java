/*
 * Draws one frame of the labyrinth game onto a Canvas. It clears to the preferred background, then
 * draws the target button, the ball and finally the walls, so later items paint over earlier ones.
 * One Paint object is reused, and its color is set before each fill.
 */
package com.lorvirio.WakeUpAlarm.games.labyrinth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lorvirio.WakeUpAlarm.colorpicker.ColorPickerPreference;
import com.lorvirio.WakeUpAlarm.games.labyrinth.GameObjects.Wall;

public class GameRenderer {
    private int primaryBackground;
    public final float mFrustumWidth, mFrustumHeight;
    private GameState gameState;
    private Paint paint = new Paint();

    public GameRenderer(Context context, GameState world, float[] dimensions)
    {
        primaryBackground = ColorPickerPreference.getPrimaryBackground(context);

        mFrustumWidth = dimensions[0];
        mFrustumHeight = dimensions[1];

        gameState = world;

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);

    }

    public void render(Canvas canvas)
    {
        canvas.drawColor(primaryBackground);
        paint.setColor(primaryBackground);
        canvas.drawRect(0, 0, mFrustumWidth, mFrustumHeight, paint);

        gameState.targetButton.draw(canvas);

        gameState.ball.draw(canvas);

        renderWalls(canvas);
    }

    private void renderWalls(Canvas canvas)
    {
        // The list size is read once before the loop.
        int len = gameState.empty_walls.size();
        paint.setColor(Color.WHITE);

        for (int i = 0; i < len; i++) {
            Wall wall = gameState.empty_walls.get(i);

            // position is the wall's center, so half the size goes each way. For example, x=100
            // and width=20 give l=90 and r=110.
            float l = wall.position.x - wall.bounds.width / 2;
            float t = wall.position.y - wall.bounds.height / 2;
            float r = wall.position.x  + wall.bounds.width / 2;
            float b = wall.position.y + wall.bounds.height / 2;

            canvas.drawRect(l, t, r, b, paint);
        }
    }
}
