/*
 * Draws one frame from the GameState it shares. It fills the background, draws the board panel,
 * then draws every non-empty square at a cell position that can be fractional. That position comes
 * from the state's animation time for falls, swaps and fades. The selector and the hint are drawn
 * on top. renderHint also writes mShowingHint and mCoordHint back into GameState, so calls to
 * render drive the hint's timing. Match3View calls render inside the same gameState lock as
 * update, so the state does not change during a frame.
 */
package com.lorvirio.WakeUpAlarm.games.match3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.colorpicker.ColorPickerPreference;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Coord;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Gem;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Match;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Square;

/**
 * Draws the board each frame: the gems (falling, swapping or vanishing as the state says), the
 * selector on the first chosen gem and the hint once GameState's hint time has run out.
 */
public class GameRenderer {
    private GameState gameState;

    public final float mFrustumWidth;
    public final float mFrustumHeight;

    private Paint paint = new Paint();

    private int primaryBackground;
    private int secondaryBackground;

    public GameRenderer(Context context, GameState world, float[] screenDimensions) {
        mFrustumWidth = screenDimensions[0];
        mFrustumHeight = screenDimensions[1];
        gameState = world;

        // Both colours are read once, when the renderer is built.
        primaryBackground = ColorPickerPreference.getPrimaryBackground(context);
        secondaryBackground = context.getResources().getColor(R.color.secondary_background);
        paint.setStyle(Paint.Style.FILL);
    }

    public void render(Canvas canvas) {
        canvas.drawColor(primaryBackground);

        float w = Gem.GEM_WIDTH;
        paint.setColor(secondaryBackground);
        canvas.drawRect(GameState.WIDTH_OFFSET, GameState.HEIGHT_OFFSET,
                GameState.WIDTH_OFFSET + w * GameState.GRID_WIDTH, GameState.HEIGHT_OFFSET + w * GameState.GRID_HEIGHT, paint);

        GameState.State state = gameState.state;
        // Progress of the current animation, 0 at its start. Every use below clamps it with
        // Math.min or Math.max, so a value past 1 never overshoots.
        float t = (float) (gameState.mAnimTime / gameState.mAnimTotalTime);
        // Falls: the initial gems and the victory fall take the longer time; the score table
        // shows every gem at the end of its fall (off the board).
        float fall = 0;
        if (state == GameState.State.InitialGems || state == GameState.State.ScoreReached)
            fall = (float) (gameState.mAnimTime / gameState.mAnimTotalInitTime);
        else if (state == GameState.State.FallingGems || state == GameState.State.DisappearingBoard)
            fall = t;
        else if (state == GameState.State.ShowingScoreTable)
            fall = 1;
        // For example, mAnimTime 0.6 over a total of 0.5 gives 1.2. This is clamped to 1, so a
        // falling gem stops exactly at destY.
        fall = Math.min(fall, 1);

        boolean swapping = state == GameState.State.ChangingGems || state == GameState.State.ShowingMistake
                || state == GameState.State.ChangingBack;
        Coord a = gameState.mSelectedSquareFirst;
        Coord b = gameState.mSelectedSquareSecond;

        for (int x = 0; x < GameState.GRID_WIDTH; x++) {
            for (int y = 0; y < GameState.GRID_HEIGHT; y++) {
                Square sq = gameState.mBoard.getSquare(x, y);
                if (sq.type == Square.Type.sqEmpty)
                    continue;
                float gx = x;
                // A falling gem is placed between its rows. With origY -3, destY 1 and fall 0.5,
                // gy = -3 + 4 * 0.5 = -1, one cell above the panel.
                float gy = sq.mustFall ? sq.origY + (sq.destY - sq.origY) * fall : y;
                // The two swapped gems move towards each other's cells.
                if (swapping && x == a.x && y == a.y) {
                    // a and b are read from GameState on every frame. With a at (2,3), b at (3,3)
                    // and t 0.25, a is drawn at column 2.25 and b at 2.75.
                    gx += (b.x - a.x) * Math.min(t, 1);
                    gy += (b.y - a.y) * Math.min(t, 1);
                } else if (swapping && x == b.x && y == b.y) {
                    gx += (a.x - b.x) * Math.min(t, 1);
                    gy += (a.y - b.y) * Math.min(t, 1);
                }
                int alpha = 255;
                // Only gems in a found sequence fade, with alpha 255 * (1 - t). At t 0.4 that is
                // 153, and it reaches 0 at the end.
                if (state == GameState.State.DisappearingGems && isGrouped(x, y))
                    alpha = (int) (255 * Math.max(0, 1 - t));
                drawAt(canvas, drawableOf(sq.type), gx, gy, alpha);
            }
        }

        // Drawn at a's cell only while one gem is selected.
        if (state == GameState.State.SelectedGem)
            drawAt(canvas, gameState.selector.drawable, a.x, a.y, 255);

        // Called last, so the hint is drawn over the gems and the selector.
        renderHint(canvas, state);
    }

    /**
     * Once mHintCountTime passes mHintTime with the player to move, a cell that has a move
     * blinks, fading out once every mAnimHintTotalTime seconds until the next swap.
     */
    private void renderHint(Canvas canvas, GameState.State state) {
        // Outside Wait and SelectedGem, or before the hint time, mShowingHint is reset to -1. The
        // next hint then picks its cell again.
        if ((state != GameState.State.Wait && state != GameState.State.SelectedGem)
                || gameState.mHintCountTime < gameState.mHintTime) {
            gameState.mShowingHint = -1;
            return;
        }
        // The cell is chosen only on the first frame of a showing, because solutions() tries every
        // swap on the board. The first result is the topmost cell of the leftmost column that has
        // a move; (-1, -1) means there is no move.
        if (gameState.mShowingHint < 0) {
            Match moves = gameState.mBoard.solutions();
            gameState.mCoordHint = moves.size > 0 ? moves.get(0) : new Coord(-1, -1);
        }
        // After this, mShowingHint is non-negative, so the following frames reuse mCoordHint.
        gameState.mShowingHint = gameState.mHintCountTime - gameState.mHintTime;
        if (gameState.mCoordHint.x < 0)
            return;
        // For example, mShowingHint 2.5 with mAnimHintTotalTime 1 gives phase 0.5 and alpha 127.
        double phase = (gameState.mShowingHint % gameState.mAnimHintTotalTime) / gameState.mAnimHintTotalTime;
        drawAt(canvas, gameState.gemHint.drawable, gameState.mCoordHint.x, gameState.mCoordHint.y, (int) (255 * (1 - phase)));
    }

    /**
     * Scans every match in order; a cell in both a row and a column match returns true on its
     * first hit.
     */
    private boolean isGrouped(int x, int y) {
        for (int i = 0; i < gameState.mGroupedSquares.size; i++) {
            Match m = gameState.mGroupedSquares.get(i);
            for (int j = 0; j < m.size; j++)
                if (m.get(j).x == x && m.get(j).y == y)
                    return true;
        }
        return false;
    }

    private Drawable drawableOf(Square.Type type) {
        for (Gem gem : gameState.gems)
            if (gem.type == type)
                return gem.drawable;
        return null;
    }

    /* Desenha na celula (cx, cy), que pode ser fracionaria durante as animacoes */
    private void drawAt(Canvas canvas, Drawable d, float cx, float cy, int alpha) {
        // Cell to pixels: with WIDTH_OFFSET 20, GEM_WIDTH 64 and cx 2.5, left is (int) (20 + 160)
        // = 180.
        int left = (int) (GameState.WIDTH_OFFSET + cx * Gem.GEM_WIDTH);
        int top = (int) (GameState.HEIGHT_OFFSET + cy * Gem.GEM_WIDTH);
        d.setBounds(left, top, left + (int) Gem.GEM_WIDTH, top + (int) Gem.GEM_WIDTH);
        d.setAlpha(alpha);
        d.draw(canvas);
        // The alpha set on a Drawable stays with it. One Drawable serves every square of its type,
        // so without this reset a fading gem would leave later gems faded.
        d.setAlpha(255);
    }
}
