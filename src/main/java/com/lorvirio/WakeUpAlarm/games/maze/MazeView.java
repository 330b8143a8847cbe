package com.lorvirio.WakeUpAlarm.games.maze;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Runs a MazeThread while the surface lives: the thread starts when the surface is created and is
 * joined when it is destroyed. A thread runs only once, so a surface created again gets a new
 * thread, and with it a new maze.
 */
public class MazeView extends SurfaceView implements SurfaceHolder.Callback {

	private MazeThread mMazeThread;

    public MazeView(Context context, AttributeSet attrs) {
        super(context, attrs);
		setWillNotDraw(false); 
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
        mMazeThread = new MazeThread(holder, (MazeActivity)getContext());
        setFocusable(true);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (mMazeThread.getState() != Thread.State.NEW) mMazeThread = new MazeThread(holder, (MazeActivity)getContext());
        mMazeThread.setRunning();
        mMazeThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return
    	boolean retry = true;
    	mMazeThread.gameStop();
    	// Keeps joining until the wait finishes without being interrupted.
    	while (retry) {
    	    try {
    	    	mMazeThread.join();
    	        retry = false;
    	    } catch (InterruptedException e) {
    	    	e.printStackTrace();
    	    }
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean handled = mMazeThread.onTouchEvent(event);
    	try {
    	    // Every touch event blocks the UI thread for 20 ms.
    	    Thread.sleep(20);
    	} catch (Exception e) {}
    	return handled;
    }
	
	public MazeThread getGameThread() {
        return mMazeThread;
    }
	

}
