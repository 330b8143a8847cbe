/*
 * Models the maze ball that the player drags along straight paths. MazeThread's touch handling
 * asks overBall whether a tap hits the ball, then calls possibleDirection with the maze's paths,
 * which resets and refills the fixed axis values and travel bounds for each path holding the
 * ball's centre, and finally clamps the ball to those results. update only plays the finish
 * animation, growing and then shrinking the ball before calling dismiss and finish on the
 * launcher.
 */
package com.lorvirio.WakeUpAlarm.games.maze.GameObjects;

import android.graphics.drawable.Drawable;

import com.lorvirio.WakeUpAlarm.alarms.DefaultAlarmActivity;
import com.lorvirio.WakeUpAlarm.framework.math.Vector2;
import com.lorvirio.WakeUpAlarm.games.maze.GameRenderer;

import java.util.ArrayList;

public class Ball extends Sprite {
	/**
	 * Path's constructor reads this to size its bounds, so it must be set before any Path is
	 * built.
	 */
	public static float BALL_RADIUS; //In pixels
	/**
	 * Stays -1 unless a vertical path contains the ball, and then holds that path's x;
	 * fixedVertical likewise holds a horizontal path's y.
	 */
	public float fixedHorizontal = -1;
	public float fixedVertical = -1;
	//it return the bounds for the vertical or horizontal movement according to fixedVertical or fixedHorizontal
	public float[] horizontalBounds = new float[] { -1, -1 };
	public float[] verticalBounds = new float[] { -1, -1 };
	
	private boolean increasing = true;
	public float currentScale = 0.75f;
	public Ball.BallState state = Ball.BallState.Stopped;
	public static enum BallState{
		Stopped, Moving, Finished
	}
	private DefaultAlarmActivity launcher;
	
	public Ball( Drawable drawable, GameRenderer renderer, float x, float y, float[] screenDimensions, DefaultAlarmActivity launcher) {
		super(drawable, renderer, x, y);
		this.launcher = launcher;
	}
	
	public void update( float deltaTime) {
		if( state == Ball.BallState.Finished){
			// Steps are per call: from 0.75 it takes 7 growth steps to about 1.31, then 54 shrink
			// steps to about 0.23.
			if(increasing) this.currentScale += 0.08f;
			else this.currentScale -= 0.02f;
			
			if(currentScale > 1.25f) increasing = false;
			if(currentScale < 0.25f){
				launcher.dismiss();
				launcher.finish();
			}
		}
	}
	
	/**
	 * The hit box spans twice the drawable's size on each side, so with an intrinsic width of 20
	 * and x 100 a tap must fall strictly between 60 and 140.
	 */
	public boolean overBall(Vector2 tapPos){
		return tapPos.x > this.position.x - this.drawable.getIntrinsicWidth()*2 &&
			   tapPos.x < this.position.x + this.drawable.getIntrinsicWidth()*2 &&
			   tapPos.y > this.position.y - this.drawable.getIntrinsicHeight()*2 &&
			   tapPos.y < this.position.y + this.drawable.getIntrinsicHeight()*2;
	}
	
	public void possibleDirection(ArrayList<Path>paths){
		// we assume that the current position is inside one path
		this.fixedHorizontal = -1;
		this.fixedVertical = -1;
		// These start values let the first matching path win Math.min and Math.max; a vertical
		// path centred at y 200 with height 100 and radius 10 gives bounds 160 to 240, or a low
		// bound of 150 with a finish point.
		horizontalBounds[0] = 100000;
		horizontalBounds[1] = -1;
		verticalBounds[0] = 100000;
		verticalBounds[1] = -1;
		for(int i = 0; i < paths.size(); i++){
			Path path = paths.get(i);
			if(isInPath(path)){
				if(path.orientation == Path.Orientation.Vertical){
					//The user can only move on the y-axis
					this.fixedHorizontal = path.position.x;
					verticalBounds[0] = Math.min(verticalBounds[0], path.position.y - path.bounds.height/2 + BALL_RADIUS);
					
					if(path.hasFinishPoint)
						verticalBounds[0] -= BALL_RADIUS;
					
					verticalBounds[1] = Math.max(verticalBounds[1], path.position.y + path.bounds.height/2 - BALL_RADIUS);
					
					if(path.hasInitPoint)
						verticalBounds[1] += BALL_RADIUS;
				}else{
					//The user can only move on the x-axis
					this.fixedVertical = path.position.y;
					horizontalBounds[0] = Math.min(horizontalBounds[0], path.position.x - path.bounds.width/2 + BALL_RADIUS);
					
					if(path.hasInitPoint)
						horizontalBounds[0] -= BALL_RADIUS;
					
					horizontalBounds[1] = Math.max(horizontalBounds[1], path.position.x + path.bounds.width/2 - BALL_RADIUS);
					if(path.hasFinishPoint)
						horizontalBounds[1] += BALL_RADIUS;
				}
			}
		}
	}
	
	private boolean isInPath(Path path) {
		return this.position.x >= path.position.x - path.bounds.width/2 &&
			   this.position.x <= path.position.x + path.bounds.width/2 &&
			   this.position.y >= path.position.y - path.bounds.height/2 &&
			   this.position.y <= path.position.y + path.bounds.height/2;
	}
}
