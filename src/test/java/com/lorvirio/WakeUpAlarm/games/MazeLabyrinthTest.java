/*
 * Tests the maze and labyrinth screens, whose game logic runs on a thread owned by a SurfaceView.
 * The maze test searches the game state's paths for a route and drags along it. The labyrinth
 * tests tilt through a fake accelerometer, step GameState and Ball by hand at 60 Hz and check that
 * walls stop the ball from one side only. Dismissal happens on the game thread in real time, so
 * waitFor polls the wall clock. Every surfaceCreated call is paired with surfaceDestroyed in a
 * finally block.
 */
package com.lorvirio.WakeUpAlarm.games;

import static com.lorvirio.WakeUpAlarm.games.Games.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.lorvirio.WakeUpAlarm.framework.math.OverlapTester;
import com.lorvirio.WakeUpAlarm.framework.math.Vector2;
import com.lorvirio.WakeUpAlarm.games.labyrinth.GameObjects.Ball;
import com.lorvirio.WakeUpAlarm.games.labyrinth.GameObjects.Wall;
import com.lorvirio.WakeUpAlarm.games.labyrinth.GameState;
import com.lorvirio.WakeUpAlarm.games.labyrinth.LabyrinthActivity;
import com.lorvirio.WakeUpAlarm.games.labyrinth.LabyrinthView;
import com.lorvirio.WakeUpAlarm.games.maze.MazeActivity;
import com.lorvirio.WakeUpAlarm.games.maze.MazeView;
import com.lorvirio.WakeUpAlarm.games.maze.GameObjects.Path;
import com.lorvirio.WakeUpAlarm.provider.AlarmInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MazeLabyrinthTest {

    @Test
    public void mazeSolvedByDragDismisses() throws Exception {
        // Game number 6 is the maze screen, and its view's game thread holds the grid, paths, ball
        // and end points.
        MazeActivity a = fire(MazeActivity.class, 6);
        MazeView view = a.surfaceView;
        com.lorvirio.WakeUpAlarm.games.maze.GameState s = view.getGameThread().gameState;
        int w = s.GRID_WIDTH, h = s.GRID_HEIGHT;
        float len = s.PATH_LENGTH;
        // Breadth-first search over the cells along paths that join two cell centres whole.
        int[] from = new int[w * h];
        // from[i] is the cell the search came from to reach cell i, and -1 means unvisited. Cell 0
        // is its own parent, which marks the start.
        java.util.Arrays.fill(from, -1);
        from[0] = 0;
        ArrayDeque<Integer> queue = new ArrayDeque<>(Collections.singleton(0));
        while (!queue.isEmpty()) {
            int c = queue.poll();
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                // Cells are numbered row by row: with w = 5, cell 7 is x 2, y 1, and its right
                // neighbour is 8.
                int x = c % w + d[0], y = c / w + d[1], n = x + y * w;
                // Neighbours outside the grid or already reached are skipped.
                if (x < 0 || y < 0 || x >= w || y >= h || from[n] != -1) continue;
                // Cell centres lie len apart, x growing to the right of initPoint and y falling
                // row by row below it.
                float x1 = s.initPoint.x + c % w * len, y1 = s.initPoint.y - c / w * len;
                for (Path p : s.paths) {
                    // A path joins the two cells only if its rectangle covers the whole segment
                    // between their centres, with 0.5 of slack on each side.
                    if (p.position.x - p.bounds.width / 2 <= Math.min(x1, x1 + d[0] * len) + .5f
                            && p.position.x + p.bounds.width / 2 >= Math.max(x1, x1 + d[0] * len) - .5f
                            && p.position.y - p.bounds.height / 2 <= Math.min(y1, y1 - d[1] * len) + .5f
                            && p.position.y + p.bounds.height / 2 >= Math.max(y1, y1 - d[1] * len) - .5f) {
                        from[n] = c;
                        queue.add(n);
                        break;
                    }
                }
            }
        }
        ArrayDeque<Integer> route = new ArrayDeque<>();
        // Parent links are followed back from the last cell, w*h-1, to cell 0. Pushing each cell
        // makes the route run from the first step to the end.
        for (int c = w * h - 1; c != 0; c = from[c]) route.push(c);

        // The drag goes down at the start, moves through each cell centre and the finish point,
        // and lifts there.
        touch(view, MotionEvent.ACTION_DOWN, s.initPoint.x, s.initPoint.y);
        for (int c : route) touch(view, MotionEvent.ACTION_MOVE, s.initPoint.x + c % w * len, s.initPoint.y - c / w * len);
        touch(view, MotionEvent.ACTION_MOVE, s.finishPoint.x, s.finishPoint.y);
        touch(view, MotionEvent.ACTION_UP, s.finishPoint.x, s.finishPoint.y);
        // The ball has reached the finish, yet the instance is still FIRED_STATE because dismissal
        // waits for the game thread.
        assertEquals(s.finishPoint.y, s.ball.position.y, 0.01f);
        assertEquals(AlarmInstance.FIRED_STATE, state());

        runUntil(view, () -> a.isFinishing());
        assertEquals(AlarmInstance.DISMISSED_STATE, state());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void labyrinthTiltRollsBallWallsStopItTargetDismisses() throws Exception {
        addAccelerometer();
        // Game number 5 is the labyrinth screen. The accelerometer is added first so the screen
        // finds one.
        LabyrinthActivity a = fire(LabyrinthActivity.class, 5);
        // The labyrinth view is the first child of the first child of the content frame.
        LabyrinthView view = (LabyrinthView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        LabyrinthView.LabyrinthThread thread = view.getGameThread();
        GameState s = thread.gameState;
        Ball ball = s.ball;
        float startX = ball.position.x, startY = ball.position.y;

        // Right edge down: the created surface's thread takes the tilt and sets the ball rolling right.
        view.surfaceCreated(view.getHolder());
        try {
            tilt(-9.81f, 0f);
            waitFor(() -> ball.velocity.x > 0);
        } finally {
            view.surfaceDestroyed(view.getHolder());
        }
        // Robolectric's lockCanvas gives no canvas to wait on, so that thread spins in ~0.1 us frames whose
        // float steps round away. The roll goes on here in 60 Hz frames with the tilt the thread holds.
        float last = Float.NaN;
        // Stops once x stops changing between frames, or after 600 frames, which is ten seconds of
        // game time.
        for (int f = 0; f < 600 && ball.position.x != last; f++) {
            last = ball.position.x;
            s.update(1 / 60f, thread.acceleration);
        }
        // The ball moved right and stopped, and its y did not change.
        assertTrue(ball.position.x > startX && ball.position.x == last);
        assertEquals(startY, ball.position.y, 0.01f);
        boolean againstFace = false;
        for (Wall wall : s.walls) {
            assertFalse(OverlapTester.overlapRectangles(ball.bounds, wall.bounds));
            // Some wall of orientation 0 has its lower-left x one ball radius to the right of the
            // ball's centre, so the ball rests against that face.
            againstFace |= wall.orientation == 0 && Math.abs(wall.bounds.lowerLeft.x - ball.position.x - Ball.BALL_RADIUS) < 0.01f;
        }
        assertTrue(againstFace);
        assertEquals(AlarmInstance.FIRED_STATE, state());

        // The ball put into the target's cell rolls in, and the alarm is dismissed.
        ball.position = new Vector2(s.targetButton.position.x, s.targetButton.position.y + Ball.BALL_RADIUS);
        // With zero tilt the ball rolls in under the game's own logic, for at most 600 frames.
        for (int f = 0; f < 600 && !a.isFinishing(); f++) s.update(1 / 60f, new Vector2(0, 0));
        assertTrue(a.isFinishing());
        assertEquals(1, s.targetButton.state);
        assertEquals(2, ball.state);
        // The ball ends level with the target's centre.
        assertEquals(s.targetButton.position.y, ball.position.y, 0.01f);
        assertEquals(AlarmInstance.DISMISSED_STATE, state());
    }

    @Test
    public void labyrinthWallStopsTheBallOnlyOnTheFaceItNames() {
        // Orientation 0..3: the face toward smaller x, smaller y, larger x, larger y.
        float[][] into = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        // One pass for each orientation. dx and dy give the direction into the named face.
        for (int o = 0; o < 4; o++) {
            float dx = into[o][0], dy = into[o][1];
            // The wall is centred at (500, 500): a strip 5 wide and 300 tall for x faces, or 300
            // wide and 5 tall for y faces. Its half thickness is 2.5.
            Wall wall = new Wall(500, 500, dx != 0 ? 5 : 300, dx != 0 ? 300 : 5, o);
            // The named ball starts 100 units before the named face and moves into it. The other
            // ball starts 100 units on the far side and moves the opposite way.
            Ball named = new Ball(null, null, 500 - dx * 100, 500 - dy * 100, null, null);
            Ball other = new Ball(null, null, 500 + dx * 100, 500 + dy * 100, null, null);
            named.velocity.set(dx * 10, dy * 10);
            other.velocity.set(-dx * 10, -dy * 10);
            for (int f = 0; f < 20; f++) {
                named.update(1 / 60f, Collections.singletonList(wall));
                other.update(1 / 60f, Collections.singletonList(wall));
            }
            // The named ball stops with its centre 2.5 + BALL_RADIUS from the wall's centre line.
            // For orientation 0 that is x = 500 - 2.5 - BALL_RADIUS, and its velocity along that
            // axis is zero.
            assertEquals(500 - dx * (2.5f + Ball.BALL_RADIUS), named.position.x, 0.01f);
            assertEquals(500 - dy * (2.5f + Ball.BALL_RADIUS), named.position.y, 0.01f);
            assertEquals(0f, dx != 0 ? named.velocity.x : named.velocity.y, 0f);
            // From the other side the strip is passed: that face has a strip of its own.
            assertEquals(500 - dx * 100, other.position.x, 0.01f);
            assertEquals(500 - dy * 100, other.position.y, 0.01f);
        }
    }

    @Test
    public void aSurfaceCreatedAgainRunsANewGameThread() throws Exception {
        MazeView maze = fire(MazeActivity.class, 6).surfaceView;
        // The maze view's game thread is checked first, then the labyrinth's.
        createDestroyCreate(maze, maze::getGameThread);
        addAccelerometer();
        LabyrinthActivity a = fire(LabyrinthActivity.class, 5);
        LabyrinthView labyrinth = (LabyrinthView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        createDestroyCreate(labyrinth, labyrinth::getGameThread);
    }

    /** The screen turned off and on: after the second surfaceCreated the view's game thread runs. */
    private static void createDestroyCreate(SurfaceView view, Callable<Thread> thread) throws Exception {
        // The view itself is the holder callback, so its own create and destroy handlers run.
        SurfaceHolder.Callback callback = (SurfaceHolder.Callback) view;
        callback.surfaceCreated(view.getHolder());
        callback.surfaceDestroyed(view.getHolder());
        callback.surfaceCreated(view.getHolder());
        try {
            // The thread is read after the second creation, so the view's current game thread must
            // be alive.
            assertTrue(thread.call().isAlive());
        } finally {
            callback.surfaceDestroyed(view.getHolder());
        }
    }

    private static void touch(MazeView view, int action, float x, float y) {
        // onTouchEvent is called directly, with down time and event time 0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tilt(float x, float y) {
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // z stays at 9.81 for gravity, and x and y carry the tilt.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, 9.81f}).build());
    }

    /** Runs the view's game thread, as the created surface does, until done holds. */
    private static void runUntil(SurfaceView view, Callable<Boolean> done) throws Exception {
        ((SurfaceHolder.Callback) view).surfaceCreated(view.getHolder());
        try {
            waitFor(done);
        } finally {
            ((SurfaceHolder.Callback) view).surfaceDestroyed(view.getHolder());
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 10 ms for up to 20 s of wall-clock time and fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
