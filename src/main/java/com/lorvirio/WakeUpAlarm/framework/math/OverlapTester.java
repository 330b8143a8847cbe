package com.lorvirio.WakeUpAlarm.framework.math;

public class OverlapTester {
    /**
     * True when the two boxes share some area; boxes that only touch at an edge do not overlap.
     */
    public static boolean overlapRectangles(Rectangle r1, Rectangle r2) {
        return r1.lowerLeft.x < r2.lowerLeft.x + r2.width
                && r1.lowerLeft.x + r1.width > r2.lowerLeft.x
                && r1.lowerLeft.y < r2.lowerLeft.y + r2.height
                && r1.lowerLeft.y + r1.height > r2.lowerLeft.y;
    }
}
