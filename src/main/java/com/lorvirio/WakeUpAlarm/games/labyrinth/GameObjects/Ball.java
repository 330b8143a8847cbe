package com.lorvirio.WakeUpAlarm.games.labyrinth.GameObjects;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lorvirio.WakeUpAlarm.framework.math.OverlapTester;
import com.lorvirio.WakeUpAlarm.framework.math.Rectangle;
import com.lorvirio.WakeUpAlarm.framework.math.Vector2;
import com.lorvirio.WakeUpAlarm.games.labyrinth.GameRenderer;
import com.lorvirio.WakeUpAlarm.games.labyrinth.LabyrinthActivity;

import java.util.List;

/**
 * The ball rolled by tilting, with position at its centre. state is 0 while rolling, 1 while it
 * rolls into the target and 2 once it is in, which dismisses the alarm.
 */
public class Ball {
    public static float BALL_RADIUS = 50f; //In pixels
    // Speed of the final roll into the target, in pixels per second.
    private static final float APPROACH_SPEED = 300f;

    public Vector2 position;
    public Vector2 mLastPosition;
    public Rectangle bounds;
    // Pixels per 60th of a second.
    public Vector2 velocity = new Vector2(0, 0);
    public Vector2 accel = new Vector2(0, 0);
    public int state = 0;
    private Vector2 target;
    private Drawable drawable;
    private LabyrinthActivity launcher;

    public Ball(Drawable drawable, GameRenderer renderer, float x, float y, float[] screenDimensions, LabyrinthActivity launcher) {
        this.drawable = drawable;
        this.launcher = launcher;
        position = new Vector2(x, y);
        mLastPosition = new Vector2(x, y);
        bounds = new Rectangle(x - BALL_RADIUS, y - BALL_RADIUS, BALL_RADIUS * 2, BALL_RADIUS * 2);
    }

    /**
     * Moves the ball by its velocity. A wall stops it only when the ball comes from the face the
     * wall's orientation names; the ball is set against that face and loses its speed across it.
     */
    public void update(float deltaTime, List<Wall> walls) {
        if (state == 1) {
            approachTarget(deltaTime);
            return;
        }
        if (state != 0) return;
        mLastPosition.set(position);
        position.add(velocity.x * deltaTime * 60, velocity.y * deltaTime * 60);
        updateBounds();
        for (int i = 0; i < walls.size(); i++) {
            Wall wall = walls.get(i);
            if (!OverlapTester.overlapRectangles(bounds, wall.bounds)) continue;
            Rectangle r = wall.bounds;
            // Up to a pixel of rounding is allowed, so a ball resting on a face stays stopped by it.
            switch (wall.orientation) {
                case 0:
                    if (mLastPosition.x + BALL_RADIUS <= r.lowerLeft.x + 1) {
                        position.x = r.lowerLeft.x - BALL_RADIUS;
                        velocity.x = 0;
                    }
                    break;
                case 1:
                    if (mLastPosition.y + BALL_RADIUS <= r.lowerLeft.y + 1) {
                        position.y = r.lowerLeft.y - BALL_RADIUS;
                        velocity.y = 0;
                    }
                    break;
                case 2:
                    if (mLastPosition.x - BALL_RADIUS >= r.lowerLeft.x + r.width - 1) {
                        position.x = r.lowerLeft.x + r.width + BALL_RADIUS;
                        velocity.x = 0;
                    }
                    break;
                case 3:
                    if (mLastPosition.y - BALL_RADIUS >= r.lowerLeft.y + r.height - 1) {
                        position.y = r.lowerLeft.y + r.height + BALL_RADIUS;
                        velocity.y = 0;
                    }
                    break;
            }
            updateBounds();
        }
    }

    /**
     * Stops the rolling and lets update carry the ball to the target's centre.
     */
    public void startApproachingTarget(Vector2 targetPosition) {
        target = targetPosition;
        velocity.set(0, 0);
        state = 1;
    }

    private void approachTarget(float deltaTime) {
        float dx = target.x - position.x, dy = target.y - position.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float step = APPROACH_SPEED * deltaTime;
        if (distance <= step) {
            position.set(target);
            updateBounds();
            state = 2;
            launcher.dismiss();
            launcher.finish();
        } else {
            position.add(dx / distance * step, dy / distance * step);
            updateBounds();
        }
    }

    private void updateBounds() {
        bounds.lowerLeft.set(position).sub(bounds.width / 2, bounds.height / 2);
    }

    public void draw(Canvas canvas) {
        if (drawable == null) return;
        drawable.setBounds((int) (position.x - BALL_RADIUS), (int) (position.y - BALL_RADIUS),
                (int) (position.x + BALL_RADIUS), (int) (position.y + BALL_RADIUS));
        drawable.draw(canvas);
    }
}
