/*
 * Draws one frame of the maze game onto a Canvas from the current GameState, using one reused
 * Paint and colours read once in the constructor. render clears the screen to the background
 * colour. Once the state is no longer Loading, it draws the start and finish markers, every Path
 * as a filled rectangle, a gradient over the finish until the ball has finished, and the ball last
 * so it sits on top. The gradient is built on the first non-loading frame from finishPoint and
 * kept afterwards.
 */
package com.lorvirio.WakeUpAlarm.games.maze;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.colorpicker.ColorPickerPreference;
import com.lorvirio.WakeUpAlarm.games.maze.GameObjects.Ball;
import com.lorvirio.WakeUpAlarm.games.maze.GameObjects.Path;

public class GameRenderer {
	private GameState gameState;

	/**
	 * Drawing area size from screenDimensions[0] and [1]; the background rectangle covers exactly
	 * this area.
	 */
	public final float mFrustumWidth;
	public final float mFrustumHeight;

	private RadialGradient radialGradient;

    private Paint paint = new Paint();

	private int primaryBackground;
	private int secondaryBackground;
	private int primaryForeground;

	public GameRenderer(Context context, GameState world, float[] screenDimensions) {
		mFrustumWidth = screenDimensions[0];
		mFrustumHeight = screenDimensions[1];

		// Point to our world object
		gameState = world;

		// Set up our paint brush initially to these values
		primaryBackground = ColorPickerPreference.getPrimaryBackground(context);
		secondaryBackground = context.getResources().getColor(R.color.secondary_background);
		primaryForeground = context.getResources().getColor(R.color.primary_foreground);

		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1f);
	}

    public void render(Canvas canvas) {
        paint.setColor(primaryBackground);
		// Alpha is reset to opaque each frame because the same Paint serves every drawing call.
		paint.setAlpha(255);
		canvas.drawColor(primaryBackground);
		canvas.drawRect(0, 0, mFrustumWidth, mFrustumHeight, paint);
        if (gameState.state != GameState.State.Loading) {
			// Created lazily because finishPoint exists only after the level is generated; later
			// frames reuse it.
			if (radialGradient == null) {
				radialGradient = new RadialGradient(
						gameState.finishPoint.x, gameState.finishPoint.y, Ball.BALL_RADIUS,
						secondaryBackground, primaryForeground, Shader.TileMode.CLAMP);
			}

			paint.setColor(primaryForeground);
			// The start marker has twice the ball radius and is drawn before the paths, so path
			// rectangles paint over it.
			canvas.drawCircle(gameState.initPoint.x, gameState.initPoint.y, Ball.BALL_RADIUS * 2, paint);

			canvas.drawCircle(gameState.finishPoint.x, gameState.finishPoint.y, Ball.BALL_RADIUS, paint);

            paint.setColor(primaryForeground);
            for (int i = 0; i < gameState.paths.size(); i++) {
				drawPath(canvas, gameState.paths.get(i));
			}

			// The gradient runs from secondaryBackground at the centre to primaryForeground at
			// BALL_RADIUS and is dropped once the ball is Finished, leaving the plain finish
			// circle.
			if (gameState.ball.state != Ball.BallState.Finished) {
				paint.setShader(radialGradient);
				canvas.drawCircle(gameState.finishPoint.x, gameState.finishPoint.y, Ball.BALL_RADIUS, paint);
				// The shader is removed so that later fills use the plain colour again.
				paint.setShader(null);
			}

			// Ball size shows its state: radius R when Stopped, 1.5R when Moving, 2R ×
			// currentScale when Finished; any other state draws no ball.
			paint.setColor(secondaryBackground);
			if (gameState.ball.state == Ball.BallState.Stopped) {
				canvas.drawCircle(gameState.ball.position.x, gameState.ball.position.y, Ball.BALL_RADIUS, paint);
			} else if (gameState.ball.state == Ball.BallState.Moving) {
				canvas.drawCircle(gameState.ball.position.x, gameState.ball.position.y, Ball.BALL_RADIUS * 1.5f, paint);
			} else if (gameState.ball.state == Ball.BallState.Finished) {
				canvas.drawCircle(gameState.ball.position.x, gameState.ball.position.y, Ball.BALL_RADIUS * 2 * gameState.ball.currentScale, paint);
			}
        }
    }

	private void drawPath(Canvas canvas, Path path) {
		// The rectangle is centred on path.position and extends half the bounds width and height
		// each way.
		canvas.drawRect(path.position.x - path.bounds.width / 2,
                path.position.y - path.bounds.height / 2,
                path.position.x + path.bounds.width / 2,
                path.position.y + path.bounds.height / 2,
				paint);
	}

}
