package com.lorvirio.WakeUpAlarm.games.match3.GameObjects;

/**
 * One cell's content. While mustFall is set, the renderer draws it moving from row origY to row
 * destY; origY is negative for a new gem that enters from above the board.
 */
public class Square {

    public enum Type {
        sqEmpty, sqBlue, sqGreen, sqOrange, sqPurple, sqRed, sqWhite, sqYellow
    }

    public Type type;

    public boolean mustFall = false;
    public int origY;
    public int destY;

    public Square(Type type) {
        this.type = type;
    }
}
