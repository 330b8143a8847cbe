package com.lorvirio.WakeUpAlarm.games.maze.GameObjects;

import android.graphics.drawable.Drawable;

import com.lorvirio.WakeUpAlarm.framework.math.Vector2;
import com.lorvirio.WakeUpAlarm.games.maze.GameRenderer;

/**
 * A drawable object of the maze, with position at its centre.
 */
public class Sprite {
	public Drawable drawable;
	public GameRenderer renderer;
	public Vector2 position;

	public Sprite(Drawable drawable, GameRenderer renderer, float x, float y) {
		this.drawable = drawable;
		this.renderer = renderer;
		this.position = new Vector2(x, y);
	}
}
