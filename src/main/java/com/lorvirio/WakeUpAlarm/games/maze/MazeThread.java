/*
 * Runs the maze's game loop on its own thread and turns touch events into ball moves. The
 * constructor measures the screen into the static size fields, fixes the surface buffer to that
 * size, and builds a GameState and a GameRenderer that share it. run repeatedly locks the canvas,
 * advances the state by the elapsed seconds while it is running, and renders. onTouchEvent, called
 * from MazeView on the UI thread, writes the ball state and position that the loop reads; gameStop
 * clears mRun so run returns and the view can join the thread.
 */
package com.lorvirio.WakeUpAlarm.games.maze;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.lorvirio.WakeUpAlarm.games.maze.GameObjects.Ball;

public class MazeThread extends Thread{
	private SurfaceHolder holder;
	/**
	 * Volatile so the write in gameStop, made on the UI thread, is seen by the loop.
	 */
	private volatile boolean mRun = true;
	private boolean resetSafe;
	private MazeActivity gameLauncher;
	
	public float tolerance = 2;
	
	public GameRenderer gameRenderer;
	public GameState gameState;
		
	/**
	 * Static, so each new MazeThread overwrites the values that every instance sees.
	 */
	static int SCREEN_WIDTH;
	static int SCREEN_HEIGHT;
	static float CONVERSION;
	
	public MazeThread(SurfaceHolder holder,  MazeActivity gameLauncher) {
		this.holder = holder;
		this.gameLauncher = gameLauncher;
		Display display = gameLauncher.getWindowManager().getDefaultDisplay();
		Point p = new Point();
		// If the reflective call throws, getSize gives the width without the system bars instead.
		try{
		    Display.class.getMethod("getRealSize", Point.class).invoke(display, p);
		}catch (Exception e){ display.getSize(p); }
		
	    DisplayMetrics dm = new DisplayMetrics();
		gameLauncher.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width comes from the real size in p, while height comes from DisplayMetrics minus the
		// status bar.
		SCREEN_WIDTH = p.x;
		SCREEN_HEIGHT = dm.heightPixels;
		SCREEN_HEIGHT -= getStatusBarHeight(gameLauncher.getResources());
		// xdpi is pixels per inch; dividing by 2.54 gives pixels per centimetre and multiplying by
		// 100 gives pixels per metre, so an xdpi of 254 yields 10000.
		CONVERSION = dm.xdpi*100.0f/2.54f;
		
		float[] screenDimensions = new float[] { SCREEN_WIDTH, SCREEN_HEIGHT };
		this.holder.setFixedSize(SCREEN_WIDTH, SCREEN_HEIGHT);
		gameState = new GameState();
		gameRenderer = new GameRenderer(gameLauncher.getApplicationContext(), gameState, screenDimensions);
		// init runs last because it takes the renderer just built.
		gameState.init( gameLauncher.getResources(), gameRenderer, screenDimensions, gameLauncher);	
	
	}
	
	@Override
	public void run() {
		resetSafe = true;
		long prevTime = System.nanoTime();
		while (mRun) {
			// lockCanvas can return null; the state still updates, but nothing is drawn on that
			// pass.
			Canvas c = (holder).lockCanvas();
	        // Includes time spent blocked in lockCanvas; the first pass gives close to zero
	        // because prevTime was read just before the loop.
	        float dt = (System.nanoTime()-prevTime)/1e9f;
		    prevTime = System.nanoTime();
		    if(gameState.isRunning()) gameState.update(dt);
		    else if(gameState.isPaused()) this.reset(); 
		    if (c != null) {
		        gameRenderer.render(c);
		        holder.unlockCanvasAndPost(c);
		    }
        }
	}
	
	private void reset(){
		if (resetSafe) {
			resetSafe = false;
        }
	}
	
	/**
	 * A drag starts only on a down event near the ball. Moves apply only while the ball is Moving,
	 * and up or cancel always stops it. getAction() is unmasked, so other actions fall to default
	 * and return false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		boolean handled = true;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			gameState.mTapPos.x = event.getX();
    		gameState.mTapPos.y = event.getY(); 
    		// The drag begins only if the tap lands inside the box that overBall checks; otherwise
    		// only mTapPos changes.
    		if(gameState.ball.overBall(gameState.mTapPos)){
    			gameState.ball.state = Ball.BallState.Moving;
    			// Recomputes which axis is free from the paths that contain the ball's current
    			// centre.
    			gameState.ball.possibleDirection(gameState.paths);
        		
        		if(gameState.ball.fixedVertical != -1 && gameState.ball.fixedHorizontal == -1){
        			//Horizontal movement allowed
        			gameState.ball.position.x = Math.min(Math.max(gameState.mTapPos.x, gameState.ball.horizontalBounds[0]),gameState.ball.horizontalBounds[1]);
        			gameState.ball.position.y = gameState.ball.fixedVertical;
        		}else if(gameState.ball.fixedHorizontal != -1 && gameState.ball.fixedVertical == -1){
        			//Vertical movement allowed
        			gameState.ball.position.x = gameState.ball.fixedHorizontal;
        			gameState.ball.position.y = Math.min(Math.max(gameState.mTapPos.y, gameState.ball.verticalBounds[0]),gameState.ball.verticalBounds[1]);
        		}else{
        			//both are allowed so we must choose depending of the tap proximity to the vertical or horizontal direction
        			float deltaTapFromHorizontal = Math.abs(gameState.mTapPos.x - gameState.ball.fixedHorizontal);
        			float deltaTapFromVertical = Math.abs(gameState.mTapPos.y - gameState.ball.fixedVertical);
        			// Also reached when no path contains the ball and both fixed values are -1. At
        			// a crossing with fixed x 100 and y 300, a tap at (130, 305) gives distances
        			// 30 and 5, so the ball moves horizontally to x 130, clamped, and y 300; equal
        			// distances leave it in place.
        			if(deltaTapFromVertical < deltaTapFromHorizontal){
        				//We select horizontal
        				gameState.ball.position.x = Math.min(Math.max(gameState.mTapPos.x, gameState.ball.horizontalBounds[0]),gameState.ball.horizontalBounds[1]);
            			gameState.ball.position.y = gameState.ball.fixedVertical;
        			}else if(deltaTapFromHorizontal < deltaTapFromVertical){
        				//We select vertical
        				gameState.ball.position.x = gameState.ball.fixedHorizontal;
            			gameState.ball.position.y = Math.min(Math.max(gameState.mTapPos.y, gameState.ball.verticalBounds[0]),gameState.ball.verticalBounds[1]);
        			}
        		}
        	}
		break;
		case MotionEvent.ACTION_MOVE:
			gameState.mTapPos.x = event.getX();
    		gameState.mTapPos.y = event.getY();
    		if(gameState.ball.state == Ball.BallState.Moving){
    			// Rerun on every move, so once the ball reaches a crossing the other axis becomes
    			// free.
    			gameState.ball.possibleDirection(gameState.paths);
        		
        		if(gameState.ball.fixedVertical != -1 && gameState.ball.fixedHorizontal == -1){
        			//Horizontal movement allowed
        			gameState.ball.position.x = Math.min(Math.max(gameState.mTapPos.x, gameState.ball.horizontalBounds[0]),gameState.ball.horizontalBounds[1]);
        			gameState.ball.position.y = gameState.ball.fixedVertical;
        		}else if(gameState.ball.fixedHorizontal != -1 && gameState.ball.fixedVertical == -1){
        			//Vertical movement allowed
        			gameState.ball.position.x = gameState.ball.fixedHorizontal;
        			gameState.ball.position.y = Math.min(Math.max(gameState.mTapPos.y, gameState.ball.verticalBounds[0]),gameState.ball.verticalBounds[1]);
        		}else{
        			//both are allowed so we must choose depending of the tap proximity to the vertical or horizontal direction
        			float deltaTapFromHorizontal = Math.abs(gameState.mTapPos.x - gameState.ball.fixedHorizontal);
        			float deltaTapFromVertical = Math.abs(gameState.mTapPos.y - gameState.ball.fixedVertical);
        			if(deltaTapFromVertical < deltaTapFromHorizontal){
        				//We select horizontal
        				gameState.ball.position.x = Math.min(Math.max(gameState.mTapPos.x, gameState.ball.horizontalBounds[0]),gameState.ball.horizontalBounds[1]);
            			gameState.ball.position.y = gameState.ball.fixedVertical;
        			}else if(deltaTapFromHorizontal < deltaTapFromVertical){
        				//We select vertical
        				gameState.ball.position.x = gameState.ball.fixedHorizontal;
            			gameState.ball.position.y = Math.min(Math.max(gameState.mTapPos.y, gameState.ball.verticalBounds[0]),gameState.ball.verticalBounds[1]);
        			}
        		}
    		}
		break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			gameState.ball.state = Ball.BallState.Stopped;
			break;
		default:
			handled=false;
		}
		return handled;
	}

    public void setRunning() {
    	mRun = true;
    }
    public void gameStop() {
    	// MazeView.surfaceDestroyed calls this and then joins the thread; run returns once its
    	// current pass ends and it sees mRun false.
    	gameState.setPaused();
    	mRun = false;
    }
    public int getStatusBarHeight(Resources r) {
        int result = 0;
        // Looks up the platform dimension by name; a missing resource gives id 0, and the height
        // stays 0.
        int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = r.getDimensionPixelSize(resourceId);
        }
        return result;
     }
}
