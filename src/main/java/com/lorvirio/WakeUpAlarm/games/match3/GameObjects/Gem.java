package com.lorvirio.WakeUpAlarm.games.match3.GameObjects;

import android.graphics.drawable.Drawable;

import com.lorvirio.WakeUpAlarm.games.match3.GameRenderer;

/**
 * The picture of one gem type (also used for the selector and the hint).
 */
public class Gem {
    /* Lado de uma celula em pixels */
    public static float GEM_WIDTH;

    /* Quantidade de tipos de gemas em jogo (5, 6 ou 7) */
    public static int NUM_TYPES;

    public Drawable drawable;
    public Square.Type type;

    public Gem(Drawable drawable, GameRenderer renderer, float x, float y, Square.Type type) {
        this.drawable = drawable;
        this.type = type;
    }
}
