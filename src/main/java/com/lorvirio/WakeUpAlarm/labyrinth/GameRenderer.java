/*
 * Draws one labyrinth frame onto an Android Canvas from a shared GameState: a teal background,
 * then the target button and ball drawing themselves, then each empty wall as a white rectangle.
 * The single Paint is reused, so each step sets its color first.
 */
package com.lorvirio.WakeUpAlarm.labyrinth;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lorvirio.WakeUpAlarm.games.labyrinth.GameObjects.Wall;
import com.lorvirio.WakeUpAlarm.games.labyrinth.GameState;

public class GameRenderer {
    private Paint paint = new Paint();

    public final float mFrustumWidth;
    public final float mFrustumHeight;

    private GameState gameState;

    public GameRenderer(Resources resources, GameState world, float[] frustumWidthHeight) {

        // The array must hold at least two entries, with width at index 0 and height at index 1.
        this.mFrustumWidth = frustumWidthHeight[0];
        this.mFrustumHeight = frustumWidthHeight[1];
        this.gameState = world;

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
    }

    public void render(Canvas canvas) {
        paint.setColor(0xff009999);
        canvas.drawColor(paint.getColor());
        canvas.drawRect(0f, 0f, mFrustumWidth, mFrustumHeight, paint);

        // We will draw our objects here
        gameState.targetButton.draw(canvas);
        gameState.ball.draw(canvas);

        // Walls are drawn last, so they cover the ball or button wherever they overlap.
        renderWalls(canvas);
    }

    public void renderBackground() {

    }


   /*
    * This is called from render().
    */
    private void renderWalls(Canvas canvas){
        int numEmptyWalls = gameState.empty_walls.size();
        paint.setColor(Color.WHITE);
        for (int i = 0; i < numEmptyWalls ; i++) {
            Wall wall = gameState.empty_walls.get(i);
            // The position is the wall's center, and half the bounds extend each way, so x 100
            // with width 20 spans 90 to 110.
            canvas.drawRect(wall.position.x - wall.bounds.width / 2,
                    wall.position.y - wall.bounds.height / 2,
                    wall.position.x + wall.bounds.width / 2,
                    wall.position.y + wall.bounds.height / 2,
                    paint);

        }
    }
}
