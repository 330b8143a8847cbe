package com.lorvirio.WakeUpAlarm.games.match3.GameObjects;

import java.util.ArrayList;

/**
 * A list of cells: the gems of one row or column sequence, or the cells that have a move.
 */
public class Match {
    private ArrayList<Coord> coords = new ArrayList<>();

    public int size = 0;

    public void add(Coord c) {
        coords.add(c);
        size++;
    }

    public Coord get(int i) {
        return coords.get(i);
    }
}
