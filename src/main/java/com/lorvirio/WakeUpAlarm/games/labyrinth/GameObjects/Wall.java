package com.lorvirio.WakeUpAlarm.games.labyrinth.GameObjects;

import com.lorvirio.WakeUpAlarm.framework.math.Rectangle;
import com.lorvirio.WakeUpAlarm.framework.math.Vector2;

/**
 * A wall strip with position at its centre. orientation names the face that stops the ball:
 * 0 the smaller-x face, 1 the smaller-y face, 2 the larger-x face, 3 the larger-y face; -1 is a
 * drawn band that stops nothing.
 */
public class Wall {
    public Vector2 position;
    public Rectangle bounds;
    public int orientation;

    public Wall(float x, float y, float width, float height, int orientation) {
        this.position = new Vector2(x, y);
        this.bounds = new Rectangle(x - width / 2, y - height / 2, width, height);
        this.orientation = orientation;
    }
}
