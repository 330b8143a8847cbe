package com.lorvirio.WakeUpAlarm.games.labyrinth;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvirio.WakeUpAlarm.framework.math.Vector2;

/**
 * Runs a LabyrinthThread while the surface lives: the thread starts when the surface is created and
 * is joined when it is destroyed. A thread runs only once, so a surface created again gets a new
 * thread, and with it a new labyrinth. While the surface lives, the accelerometer's tilt is handed
 * to the thread.
 */
public class LabyrinthView extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener {

    private LabyrinthThread mLabyrinthThread;
    private SensorManager sensorManager;

    public LabyrinthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        mLabyrinthThread = new LabyrinthThread(holder, (LabyrinthActivity) getContext());
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        setFocusable(true);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        if (mLabyrinthThread.getState() != Thread.State.NEW) mLabyrinthThread = new LabyrinthThread(holder, (LabyrinthActivity) getContext());
        mLabyrinthThread.setRunning();
        mLabyrinthThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        sensorManager.unregisterListener(this);
        // The thread must finish before the surface goes, or it might still draw on it.
        boolean retry = true;
        mLabyrinthThread.gameStop();
        while (retry) {
            try {
                mLabyrinthThread.join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The sensor measures the push against gravity: tilting the right edge down gives a negative
     * x, tilting the bottom edge down a positive y. Screen y grows downward, so the ball rolls
     * toward (-x, y).
     */
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mLabyrinthThread.acceleration.set(-event.values[0], event.values[1]);
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public LabyrinthThread getGameThread() {
        return mLabyrinthThread;
    }

    /**
     * Update and render loop on its own thread. It owns the GameState and the GameRenderer.
     */
    public static class LabyrinthThread extends Thread {
        private SurfaceHolder holder;
        private volatile boolean mRun = true;

        public GameRenderer gameRenderer;
        public GameState gameState;
        // The latest tilt, in m/s^2 along the screen's x and y.
        public final Vector2 acceleration = new Vector2(0, 0);

        public LabyrinthThread(SurfaceHolder holder, LabyrinthActivity gameLauncher) {
            this.holder = holder;
            Display display = gameLauncher.getWindowManager().getDefaultDisplay();
            Point p = new Point();
            display.getRealSize(p);
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // The playable height excludes the status bar.
            float[] screenDimensions = new float[] { p.x, dm.heightPixels - getStatusBarHeight(gameLauncher.getResources()) };
            this.holder.setFixedSize((int) screenDimensions[0], (int) screenDimensions[1]);
            gameState = new GameState();
            gameRenderer = new GameRenderer(gameLauncher.getApplicationContext(), gameState, screenDimensions);
            gameState.init(gameLauncher.getResources(), gameRenderer, screenDimensions, gameLauncher);
        }

        @Override
        public void run() {
            // dt is in seconds.
            long prevTime = System.nanoTime();
            while (mRun) {
                Canvas c = holder.lockCanvas();
                float dt = (System.nanoTime() - prevTime) / 1e9f;
                prevTime = System.nanoTime();
                if (gameState.isRunning()) gameState.update(dt, acceleration);
                if (c != null) {
                    gameRenderer.render(c);
                    holder.unlockCanvasAndPost(c);
                }
            }
        }

        public void setRunning() {
            mRun = true;
        }

        public void gameStop() {
            gameState.setPaused();
            mRun = false;
        }

        private int getStatusBarHeight(Resources r) {
            int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");
            return resourceId > 0 ? r.getDimensionPixelSize(resourceId) : 0;
        }
    }
}
