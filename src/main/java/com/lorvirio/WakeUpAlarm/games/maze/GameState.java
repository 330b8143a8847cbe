/*
 * Builds and holds the maze level. init picks the grid size, ball radius and path length from the
 * launcher's difficulty, loads the ball image, and calls generateLevel; only then does it create
 * the Ball at initPoint and switch to Running. generateLevel carves a random passage by walking
 * depth-first from the bottom-left cell until it reaches the top-right one. It then turns each
 * cell edge into one or two Path rectangles in screen coordinates and adds a final Path to
 * finishPoint. GRID_WIDTH, GRID_HEIGHT, PATH_LENGTH and Ball.BALL_RADIUS are static, so they are
 * shared beyond this instance and must be set before generateLevel runs. update moves the ball
 * each frame and marks it Finished at the finish height.
 */
package com.lorvirio.WakeUpAlarm.games.maze;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lorvirio.WakeUpAlarm.Utils;
import com.lorvirio.WakeUpAlarm.framework.math.Vector2;
import com.lorvirio.WakeUpAlarm.games.maze.GameObjects.Ball;
import com.lorvirio.WakeUpAlarm.games.maze.GameObjects.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameState {
	public enum State {
		Loading,  // Game loading or paused
		Running 	  // Normal game play
	}

	/**
	 * Loading while init runs and while paused; the renderer then draws only the background.
	 */
	public State state;

	public float mWorldWidth;
	public float mWorldHeight;

	public Ball ball;

	public ArrayList<Path> paths;

	public Vector2 mTapPos;

	/**
	 * Grid size in cells, set per difficulty in init and read by generateLevel.
	 */
	public static int GRID_WIDTH;
	public  static int GRID_HEIGHT;
	public static float PATH_LENGTH;
	/**
	 * Width of the gap left in a split edge segment; init sets it to the ball radius.
	 */
	public float cut;

	/**
	 * Screen positions of the start cell centre and of the finish marker, set by generateLevel.
	 */
	public Vector2 initPoint;
	public Vector2 finishPoint;

	public void init(Resources res, GameRenderer renderer, float[] screenDimensions, MazeActivity launcher) {
		state = State.Loading;

		mWorldWidth = screenDimensions[0];
		mWorldHeight = screenDimensions[1];

        // Example: easy on a screen 1080 wide gives a 3×3 grid, BALL_RADIUS 50 and PATH_LENGTH
        // 270. Any other difficulty value leaves the static values as they were.
        switch (launcher.difficulty) {
            case 0: // easy
                GRID_HEIGHT = 3;
                GRID_WIDTH = 3;
		        Ball.BALL_RADIUS = mWorldWidth / 21.6f;
		        PATH_LENGTH = 1f * mWorldWidth / 4f;
                break;
            case 1: // medium
                GRID_HEIGHT = 6;
                GRID_WIDTH = 6;
		        Ball.BALL_RADIUS = mWorldWidth / 40f;
		        PATH_LENGTH = 1f * mWorldWidth / 6f;
                break;
            case 2: // hard
                GRID_HEIGHT = 8;
                GRID_WIDTH = 8;
                Ball.BALL_RADIUS = mWorldWidth / 60f;
                PATH_LENGTH = 1f * mWorldWidth / 8f;
                break;
        }
		cut = Ball.BALL_RADIUS;

		Drawable ballImage = null;
		// Crops a square from the asset and scales it to the ball's diameter; any failure is
		// swallowed, leaving ballImage null for the Ball constructor.
		try {
			Bitmap bitmap = Utils.decodeAsset(res, "maze/ball.png");
			bitmap = Bitmap.createBitmap(bitmap, 181, 181, 150, 150);
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (Ball.BALL_RADIUS * 2), (int) (Ball.BALL_RADIUS * 2), false);
			ballImage = new BitmapDrawable(res, bitmap);
		} catch(Exception e) {}

		mTapPos = new Vector2(0,0);

        // Must come before the Ball is created, since the ball starts at initPoint, which is
        // computed here.
        generateLevel();

		ball = new Ball(ballImage, renderer, initPoint.x, initPoint.y, screenDimensions, launcher);

		state = State.Running;
	}

    void generateLevel() {
        // Generate maze here
		Point start_point = new Point(0, 0);
		// horizontal_paths[row][col] = 1 opens the edge between cells (col, row) and (col + 1,
		// row); vertical_paths[row][col] = 1 opens the edge between (col, row) and (col, row + 1).
		// Row 0 is at the bottom of the screen.
		Integer[][] horizontal_paths = new Integer[GRID_HEIGHT][GRID_WIDTH - 1];
		Integer[][] vertical_paths = new Integer[GRID_HEIGHT - 1][GRID_WIDTH];
		for (int i = 0; i < horizontal_paths.length; i++) {
			for (int j = 0; j < horizontal_paths[i].length; j++) {
				horizontal_paths[i][j] = 0;
			}
		}
		for (int i = 0; i < vertical_paths.length; i++) {
			for (int j = 0; j < vertical_paths[i].length; j++) {
				vertical_paths[i][j] = 0;
			}
		}
		// visited is indexed [x][y]: 0 means not yet left, d + 1 records the direction d taken out
		// of the cell, and -1 marks a dead end already backtracked from.
		Integer[][] visited = new Integer[GRID_WIDTH][GRID_HEIGHT];
		for (int i = 0; i < GRID_WIDTH; i++) {
			for (int j = 0; j < GRID_HEIGHT; j++) {
				visited[i][j] = 0;
			}
		}

		Point current_position = start_point;
		visited[current_position.x][current_position.y] = 0;
		// Stack of cells on the current walk, each stored as x + y * GRID_WIDTH.
		List<Integer> path = new ArrayList<Integer>();
		path.add(current_position.x + current_position.y * GRID_WIDTH);
		while (true) {
			Log.v("Position", "current " + current_position.x + "," + current_position.y);
			// Directions are 0 left, 1 up (y + 1), 2 right and 3 down (y - 1); any that would
			// leave the grid or enter a cell with a non-zero mark is removed.
			List<Integer> possible = new ArrayList<Integer>();
			possible.add(0);
			possible.add(1);
			possible.add(2);
			possible.add(3);
			if (current_position.y - 1 < 0 || visited[current_position.x][current_position.y - 1] != 0) possible.remove(Integer.valueOf(3));
			if (current_position.x + 1 >= GRID_WIDTH || visited[current_position.x + 1][current_position.y] != 0) possible.remove(Integer.valueOf(2));
			if (current_position.y + 1 >= GRID_HEIGHT || visited[current_position.x][current_position.y + 1] != 0) possible.remove(Integer.valueOf(1));
			if (current_position.x - 1 < 0 || visited[current_position.x - 1][current_position.y] != 0) possible.remove(Integer.valueOf(0));
			// The walk stops as soon as the top-right cell is reached, so cells not yet visited
			// get no carved edges.
			if (current_position.x == GRID_WIDTH - 1 && current_position.y == GRID_HEIGHT - 1) {
				break;
			}
			if (!possible.isEmpty()) {
				Random random = new Random();
				int index = random.nextInt(possible.size());
				Point next_position = new Point(current_position.x, current_position.y);
				// Each edge is stored at its lower or left cell, so moves left or down index by
				// the new cell and moves right or up by the current one.
				switch (possible.get(index)) {
					case 0:
						next_position.x--;
						horizontal_paths[next_position.y][next_position.x] = 1;
						break;
					case 1:
						next_position.y++;
						vertical_paths[current_position.y][current_position.x] = 1;
						break;
					case 2:
						next_position.x++;
						horizontal_paths[current_position.y][current_position.x] = 1;
						break;
					case 3:
						next_position.y--;
						vertical_paths[next_position.y][next_position.x] = 1;
						break;
				}
				Log.v("Position", "next " + next_position.x + "," + next_position.y + " (" + possible.get(index) + "," + index + ")");
				visited[current_position.x][current_position.y] = possible.get(index) + 1;
				current_position = new Point(next_position.x, next_position.y);
				path.add(current_position.x + current_position.y * GRID_WIDTH);
			} else {
				// With no free neighbour the walk backtracks: the cell is marked -1 and popped,
				// and the previous cell is decoded from its index. With GRID_WIDTH 3, index 5
				// gives x = 5 % 3 = 2 and y = (5 - 2) / 3 = 1.
				if (current_position.x == 0 && current_position.y == 0) {
					break;
				} else {
					visited[current_position.x][current_position.y] = -1;
					path.remove(path.size()-1);
					int position = path.get(path.size() - 1);
					current_position.x = position % GRID_WIDTH;
					current_position.y = (position - current_position.x) / GRID_WIDTH;
				}
			}
		}

		// Logs carved edges and visit marks row by row from the top.
		for (int i = GRID_HEIGHT - 1; i >= 0; i--) {
			String line = " " + horizontal_paths[i][0];
			for (int j = 1; j < GRID_WIDTH - 1; j++) {
				line += "," + horizontal_paths[i][j];
			}
			Log.v("Horizontal", line);
		}
		for (int i = GRID_HEIGHT - 2; i >= 0; i--) {
			String line = " " + vertical_paths[i][0];
			for (int j = 1; j < GRID_WIDTH; j++) {
				line += "," + vertical_paths[i][j];
			}
			Log.v("Vertical", line);
		}

		for (int i = GRID_HEIGHT - 1; i >= 0; i--) {
			String line = " " + visited[0][i];
			for (int j = 1; j < GRID_WIDTH; j++) {
				line += "," + visited[j][i];
			}
			Log.v("Visited", line);
		}

		// Margin that centres the grid horizontally; it is also used as the bottom margin. Easy at
		// width 1080: (1080 - (270 × 2 + 100)) / 2 = 220, so initPoint is (270, H - 270).
		float offset = (mWorldWidth - (PATH_LENGTH * (GRID_WIDTH - 1) + 2 * Ball.BALL_RADIUS)) / 2;

		initPoint = new Vector2(Ball.BALL_RADIUS + offset, mWorldHeight - offset - Ball.BALL_RADIUS);
		// The finish lies 2 × BALL_RADIUS above the top-right cell centre; in the same example
		// that cell is at (810, H - 810) and finishPoint at (810, H - 910).
		finishPoint = new Vector2(mWorldWidth - offset - Ball.BALL_RADIUS, mWorldHeight - offset - PATH_LENGTH * (GRID_HEIGHT - 1) - Ball.BALL_RADIUS * 3);

		paths = new ArrayList<Path>();
        // Each edge is centred between its two cell centres, with length PATH_LENGTH + 2 ×
        // BALL_RADIUS, the centre distance plus one radius at each end. Carved edges are always
        // whole; an uncarved edge is whole with a 1-in-3 chance and otherwise split in two. Easy
        // example: 370 whole, or two halves of 160.
        for (int i = 0; i< GRID_WIDTH-1; i++) {
            for (int j = 0; j< GRID_HEIGHT; j++) {
				if (horizontal_paths[j][i] == 1) {
					paths.add(new Path(new Vector2(Ball.BALL_RADIUS + offset + (PATH_LENGTH /2) + i*PATH_LENGTH, mWorldHeight - offset - j*PATH_LENGTH - Ball.BALL_RADIUS),
							PATH_LENGTH + Ball.BALL_RADIUS * 2, Path.Orientation.Horizontal, false, false));
				} else {
					if (new Random().nextInt(3) == 0) {
						paths.add(new Path(new Vector2(Ball.BALL_RADIUS + offset + (PATH_LENGTH / 2) + i * PATH_LENGTH, mWorldHeight - offset - j * PATH_LENGTH - Ball.BALL_RADIUS),
								PATH_LENGTH + Ball.BALL_RADIUS * 2, Path.Orientation.Horizontal, false, false));
					} else {
						// Each half has length L = (PATH_LENGTH + 2 × BALL_RADIUS - cut) / 2 and
						// is centred L / 2 in from its end of the whole segment, so the two halves
						// leave a gap of width cut at the edge midpoint.
						paths.add(new Path(new Vector2((Ball.BALL_RADIUS + PATH_LENGTH / 2 - cut / 2) / 2 + offset + i * PATH_LENGTH, mWorldHeight - offset - j * PATH_LENGTH - Ball.BALL_RADIUS),
								(PATH_LENGTH + Ball.BALL_RADIUS * 2) / 2 - cut / 2, Path.Orientation.Horizontal, false, false));
						paths.add(new Path(new Vector2(PATH_LENGTH + offset + Ball.BALL_RADIUS * 2 - (Ball.BALL_RADIUS + PATH_LENGTH / 2 - cut / 2) / 2 + i * PATH_LENGTH, mWorldHeight - offset - j * PATH_LENGTH - Ball.BALL_RADIUS),
								(PATH_LENGTH + Ball.BALL_RADIUS * 2) / 2 - cut / 2, Path.Orientation.Horizontal, false, false));
					}
				}
            }
        }
		// Vertical edges follow the same rules; screen y grows downward, so a higher row j sits
		// higher on screen and positions subtract j × PATH_LENGTH.
		for (int i = 0; i< GRID_WIDTH; i++) {
			for (int j = 0; j< GRID_HEIGHT-1; j++) {
				if (vertical_paths[j][i] == 1) {
					paths.add(new Path(new Vector2(Ball.BALL_RADIUS + offset + i * PATH_LENGTH, mWorldHeight - offset - PATH_LENGTH / 2 - j * PATH_LENGTH - Ball.BALL_RADIUS),
							PATH_LENGTH + Ball.BALL_RADIUS * 2, Path.Orientation.Vertical, false, false));
				} else {
					if (new Random().nextInt(3) == 0) {
						paths.add(new Path(new Vector2(Ball.BALL_RADIUS + offset + i * PATH_LENGTH, mWorldHeight - offset - PATH_LENGTH / 2 - j * PATH_LENGTH - Ball.BALL_RADIUS),
								PATH_LENGTH + Ball.BALL_RADIUS * 2, Path.Orientation.Vertical, false, false));
					} else {
						paths.add(new Path(new Vector2(Ball.BALL_RADIUS + offset + i * PATH_LENGTH, mWorldHeight - offset - (Ball.BALL_RADIUS + PATH_LENGTH / 2 - cut / 2) / 2 - j * PATH_LENGTH),
								(PATH_LENGTH + Ball.BALL_RADIUS * 2) / 2 - cut / 2, Path.Orientation.Vertical, false, false));
						paths.add(new Path(new Vector2(Ball.BALL_RADIUS + offset + i * PATH_LENGTH, mWorldHeight - offset - PATH_LENGTH - Ball.BALL_RADIUS * 2 + (Ball.BALL_RADIUS + PATH_LENGTH / 2 - cut / 2) / 2 - j * PATH_LENGTH),
								(PATH_LENGTH + Ball.BALL_RADIUS * 2) / 2 - cut / 2, Path.Orientation.Vertical, false, false));
					}
				}
			}
		}

		// Centred midway between the top-right cell centre and finishPoint (H - 860 in the
		// example), length 4 × BALL_RADIUS; it is the only Path built with the last flag true.
		paths.add(new Path(new Vector2(finishPoint.x, finishPoint.y + Ball.BALL_RADIUS), Ball.BALL_RADIUS * 4, Path.Orientation.Vertical, false, true));
    }

	public void setPaused() {
		// Pausing reuses the Loading state, so the renderer shows only the background.
		state = State.Loading;
	}

	public boolean isPaused() {
		return state == State.Loading;
	}

	public boolean isRunning() {
		return true;
	}

	public void update(float deltaTime) {
		ball.update(deltaTime);
		// Only the vertical distance is compared: within 2 units of the finish height, the ball is
		// snapped to it and marked Finished, which the renderer draws scaled by currentScale and
		// without the finish gradient.
		if (Math.abs(ball.position.y - finishPoint.y) < 2) {
			ball.position.y = finishPoint.y;
			ball.state = Ball.BallState.Finished;
		}
	}
}
