package com.lorvirio.WakeUpAlarm.games.match3.GameObjects;

import java.util.ArrayList;

/**
 * Every sequence found on the board at once.
 */
public class MultipleMatch {
    private ArrayList<Match> matches = new ArrayList<>();

    public int size = 0;

    public void add(Match m) {
        matches.add(m);
        size++;
    }

    public Match get(int i) {
        return matches.get(i);
    }
}
