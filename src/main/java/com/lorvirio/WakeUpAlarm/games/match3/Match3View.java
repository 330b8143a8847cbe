/*
 * The constructor sizes the surface to the display minus the status bar and creates the GameState
 * and GameRenderer once. Each surfaceCreated starts a new Thread on run(), and surfaceDestroyed
 * pauses the game, clears mRun and joins that thread. The loop and onTouchEvent, which runs on the
 * UI thread, both lock gameState, so a tap never changes the selection or the board during an
 * update or a render.
 */
package com.lorvirio.WakeUpAlarm.games.match3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Coord;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Gem;

/**
 * The match-3 surface. It builds the GameState and GameRenderer, runs the update and render loop
 * on its own thread while the surface exists, and turns taps into gem swaps.
 */
public class Match3View extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    public GameState gameState;
    private GameRenderer gameRenderer;

    private SurfaceHolder holder;
    private Thread thread;
    private volatile boolean mRun;

    public Match3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);

        Match3Activity launcher = (Match3Activity) context;
        Resources r = launcher.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        // The status bar height is looked up by its system resource name. An identifier of 0 means
        // it was not found, and then nothing is subtracted; for example, 1920 minus a 63-pixel bar
        // gives 1857.
        int statusBar = r.getIdentifier("status_bar_height", "dimen", "android");
        float[] screenDimensions = new float[] { dm.widthPixels,
                dm.heightPixels - (statusBar > 0 ? r.getDimensionPixelSize(statusBar) : 0) };
        // The drawing buffer is fixed at the same dimensions that the renderer and GameState
        // receive.
        holder.setFixedSize((int) screenDimensions[0], (int) screenDimensions[1]);

        gameState = new GameState();
        gameRenderer = new GameRenderer(launcher.getApplicationContext(), gameState, screenDimensions);
        // init gets the renderer only after both exist, because GameState and GameRenderer refer
        // to each other.
        gameState.init(r, gameRenderer, screenDimensions, launcher);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // mRun is set before start, or the loop would end at once. A Thread can be started only
        // once, so each new surface gets a new one.
        mRun = true;
        thread = new Thread(this);
        thread.start();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Taken under the same lock as update and render, so pausing never lands in the middle of
        // a frame.
        synchronized (gameState) {
            gameState.setPaused();
            mRun = false;
        }
        boolean retry = true;
        // The join is retried until it succeeds, so the thread has stopped drawing before the
        // surface goes.
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        long prevTime = System.nanoTime();
        while (mRun) {
            // lockCanvas can return null; the state still updates, and nothing is drawn or posted.
            Canvas c = holder.lockCanvas();
            // In seconds, e.g. 16,666,667 ns gives about 0.0167. The first frame is measured from
            // the start of the loop.
            float dt = (System.nanoTime() - prevTime) / 1e9f;
            prevTime = System.nanoTime();
            synchronized (gameState) {
                gameState.update(dt);
                if (c != null)
                    gameRenderer.render(c);
            }
            // Posting happens outside the lock, so a waiting tap is not held up by it.
            if (c != null)
                holder.unlockCanvasAndPost(c);
        }
    }

    /**
     * The first tap on a gem selects it; a tap on a neighbour swaps the two. A swap that forms a
     * sequence goes to ChangingGems with its matches in mGroupedSquares, any other to
     * ShowingMistake. Tapping the selected gem again drops it, a farther gem is selected instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN acts. Returning true for it keeps the rest of the gesture coming to
        // this view.
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return true;
        synchronized (gameState) {
            // Recorded for every down event, even one outside the grid.
            gameState.mMousePos.x = event.getX();
            gameState.mMousePos.y = event.getY();
            // floor, not a cast, so a tap left of the board gives a negative column. With x 10,
            // offset 20 and width 64, floor(-0.156) = -1, where (int) would give 0.
            int x = (int) Math.floor((event.getX() - GameState.WIDTH_OFFSET) / Gem.GEM_WIDTH);
            int y = (int) Math.floor((event.getY() - GameState.HEIGHT_OFFSET) / Gem.GEM_WIDTH);
            // A tap outside the grid leaves the selection and state unchanged.
            if (x < 0 || y < 0 || x >= GameState.GRID_WIDTH || y >= GameState.GRID_HEIGHT)
                return true;

            Coord first = gameState.mSelectedSquareFirst;
            // Taps in any state other than Wait and SelectedGem are ignored.
            if (gameState.state == GameState.State.Wait) {
                first.x = x;
                first.y = y;
                gameState.state = GameState.State.SelectedGem;
            } else if (gameState.state == GameState.State.SelectedGem) {
                // Manhattan distance: 1 only for a horizontal or vertical neighbour; a diagonal
                // gives 2.
                int distance = Math.abs(x - first.x) + Math.abs(y - first.y);
                if (distance == 1) {
                    gameState.mSelectedSquareSecond.x = x;
                    gameState.mSelectedSquareSecond.y = y;
                    // The pair is exchanged for the check and then put back, so the board is
                    // unchanged here; only mGroupedSquares and the new state record the result.
                    gameState.mBoard.swap(first.x, first.y, x, y);
                    gameState.mGroupedSquares = gameState.mBoard.check();
                    gameState.mBoard.swap(first.x, first.y, x, y);
                    gameState.state = gameState.mGroupedSquares.size != 0
                            ? GameState.State.ChangingGems : GameState.State.ShowingMistake;
                } else if (distance == 0) {
                    gameState.state = GameState.State.Wait;
                } else {
                    first.x = x;
                    first.y = y;
                }
            }
        }
        return true;
    }
}
