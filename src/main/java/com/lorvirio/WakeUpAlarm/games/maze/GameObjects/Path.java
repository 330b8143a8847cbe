package com.lorvirio.WakeUpAlarm.games.maze.GameObjects;

import com.lorvirio.WakeUpAlarm.framework.math.Rectangle;
import com.lorvirio.WakeUpAlarm.framework.math.Vector2;

/**
 * A single straight maze segment, BALL_RADIUS*2 thick, with position at its centre.
 */
public class Path {
	public Vector2 position;
	public Rectangle bounds;
	public Path.Orientation orientation;
	//For calculation purpose, we compare the center of the ball to one point in the maze (x,y) according to a path direction (Horizontal or Vertical)
	public boolean hasInitPoint = false;
	public boolean hasFinishPoint = false;
	
	public Path( Vector2 position, float length, Path.Orientation orientation, boolean hasInitPoint, boolean hasFinishPoint){
		this.position = position; // This is the center position for this unit in the whole Maze
		// All units that form the maze have the same height which is the diameter of the ball
		this.orientation = orientation;
		this.hasInitPoint = hasInitPoint;
		this.hasFinishPoint = hasFinishPoint;
		if(orientation == Orientation.Horizontal){
			// This needs Ball.BALL_RADIUS to be set already, or the segment has zero thickness.
			this.bounds = new Rectangle(position.x, position.y, length, Ball.BALL_RADIUS * 2);
			//We remove half of the ball to just take the center position when the ball is at this point
			if(hasInitPoint){
				this.bounds.width -= Ball.BALL_RADIUS;
				// This mutates the Vector2 passed in, so the caller's object moves too.
				this.position.x += Ball.BALL_RADIUS/2;
			}
			if(hasFinishPoint){
				this.bounds.width -= Ball.BALL_RADIUS;
				this.position.x -= Ball.BALL_RADIUS/2;
			}
		}else{
			this.bounds = new Rectangle(position.x, position.y, Ball.BALL_RADIUS * 2, length);
			//We remove half of the ball to just take the center position when the ball is at this point
			if(hasInitPoint){
				this.bounds.height -= Ball.BALL_RADIUS;
				this.position.y -= Ball.BALL_RADIUS/2;
			}
			if(hasFinishPoint){
				this.bounds.height -= Ball.BALL_RADIUS;
				this.position.y += Ball.BALL_RADIUS/2;
			}
		}
	}
	
	/**
	 * Only Horizontal is tested here and in Ball. Every other value is handled as vertical.
	 */
	public static enum Orientation{
		Horizontal, Vertical, None, Both
	}
}
