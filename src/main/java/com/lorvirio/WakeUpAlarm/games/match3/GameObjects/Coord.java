package com.lorvirio.WakeUpAlarm.games.match3.GameObjects;

/**
 * A cell of the board: column x and row y (row 0 is the top).
 */
public class Coord {
    public int x;
    public int y;

    public Coord(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
