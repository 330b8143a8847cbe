package com.lorvirio.WakeUpAlarm.framework.math;

/**
 * An axis-aligned box: lowerLeft is its corner with the smallest x and y.
 */
public class Rectangle {
    public final Vector2 lowerLeft;
    public float width, height;

    public Rectangle(float x, float y, float width, float height) {
        this.lowerLeft = new Vector2(x, y);
        this.width = width;
        this.height = height;
    }
}
