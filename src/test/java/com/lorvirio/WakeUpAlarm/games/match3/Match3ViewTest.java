/*
 * Drives the match-3 activity under Robolectric by stepping its GameState by hand. start launches
 * Match3Activity from an intent and advances one tick to Wait. It then overwrites the board with a
 * known pattern, so each swap's result is fixed. tap turns a grid cell into the cell's centre in
 * screen pixels and sends one touch-down to the surface view. The cases cover a matching swap that
 * scores and refills, a non-matching swap that is undone, and reaching the target score while an
 * alarm fires, which finishes the activity and dismisses the alarm instance.
 */
package com.lorvirio.WakeUpAlarm.games.match3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.view.MotionEvent;

import com.lorvirio.WakeUpAlarm.alarms.AlarmStateManager;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Board;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Gem;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Square;
import com.lorvirio.WakeUpAlarm.provider.Alarm;
import com.lorvirio.WakeUpAlarm.provider.AlarmInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Match3ViewTest {
    /**
     * Order matters: the assertions use T[0] as blue and T[3] as white.
     */
    static final Square.Type[] T = {Square.Type.sqBlue, Square.Type.sqGreen, Square.Type.sqOrange,
            Square.Type.sqWhite, Square.Type.sqYellow};

    /* A board with no sequence (p = (x+2y)%5): swapping (2,0) and (2,1) makes blue x3 on row 0, nothing else */
    private Match3Activity start(Intent i) {
        Match3Activity a = Robolectric.buildActivity(Match3Activity.class, i).setup().get();
        GameState gs = a.surfaceView.gameState;
        // A 1.1 s tick is long enough for the opening fall to end in Wait, which must hold before
        // the board is overwritten.
        gs.update(1.1f); // initial gems fall in, then Wait
        assertEquals(GameState.State.Wait, gs.state);
        Board b = gs.mBoard;
        for (int x = 0; x < GameState.GRID_WIDTH; x++)
            for (int y = 0; y < GameState.GRID_HEIGHT; y++)
                b.getSquare(x, y).type = T[(x + 2 * y) % 5];
        // With these two overrides row 0 reads blue, blue, orange, white, yellow and (2,1) is
        // blue. Swapping (2,0) with (2,1) then lines up blues at x=0..2 and moves orange down to
        // (2,1).
        b.getSquare(1, 0).type = T[0];
        b.getSquare(2, 1).type = T[0];
        return a;
    }

    private Match3Activity preview() {
        return start(new Intent().putExtra("preview", true).putExtra("difficulty", 0));
    }

    private void tap(Match3Activity a, int x, int y) {
        // Cells are square, so GEM_WIDTH serves both axes; cell (2,0), for example, maps to
        // WIDTH_OFFSET + 2.5 gem widths across and HEIGHT_OFFSET + 0.5 down.
        float px = GameState.WIDTH_OFFSET + (x + 0.5f) * Gem.GEM_WIDTH;
        float py = GameState.HEIGHT_OFFSET + (y + 0.5f) * Gem.GEM_WIDTH;
        // Only ACTION_DOWN is sent; as the tests show, that alone selects a gem, or swaps it with
        // the selected neighbour.
        a.surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
    }

    @Test
    public void matchingSwapScoresAndRefills() {
        Match3Activity a = preview();
        GameState gs = a.surfaceView.gameState;
        tap(a, 2, 0);
        assertEquals(GameState.State.SelectedGem, gs.state);
        tap(a, 2, 1);
        assertEquals(GameState.State.ChangingGems, gs.state);
        // The swap is judged at once: the single run of three is already grouped before any
        // update.
        assertEquals(1, gs.mGroupedSquares.size);
        assertEquals(3, gs.mGroupedSquares.get(0).size);

        gs.update(0.2f);
        gs.update(0.2f);
        assertEquals(GameState.State.DisappearingGems, gs.state);
        // After two 0.2 s ticks the three blues are scored, 15 points here.
        assertEquals(15, gs.mScore);
        assertEquals(Square.Type.sqOrange, gs.mBoard.getSquare(2, 1).type);

        gs.update(0.2f);
        assertEquals(GameState.State.FallingGems, gs.state);
        for (int x = 0; x < GameState.GRID_WIDTH; x++)
            for (int y = 0; y < GameState.GRID_HEIGHT; y++)
                assertNotEquals(Square.Type.sqEmpty, gs.mBoard.getSquare(x, y).type);
        // the three cleared cells of row 0 get new gems falling in from above the board
        for (int x = 0; x < 3; x++)
            assertTrue(gs.mBoard.getSquare(x, 0).mustFall && gs.mBoard.getSquare(x, 0).origY < 0);
        // (3,0) was not in the run, so it keeps its white gem and does not fall.
        assertEquals(Square.Type.sqWhite, gs.mBoard.getSquare(3, 0).type);
    }

    @Test
    public void nonMatchingSwapIsUndone() {
        Match3Activity a = preview();
        GameState gs = a.surfaceView.gameState;
        // (4,2) is white and (4,3) blue; after the swap neither (4,2) nor (4,3) completes a run in
        // its row or column, so the game shows a mistake.
        tap(a, 4, 2);
        tap(a, 4, 3);
        assertEquals(GameState.State.ShowingMistake, gs.state);
        gs.update(0.2f);
        gs.update(0.2f);
        assertEquals(GameState.State.ChangingBack, gs.state);
        // During ChangingBack the board still holds the swapped types; the original white and blue
        // are back only once Wait returns.
        assertEquals(T[0], gs.mBoard.getSquare(4, 2).type);
        gs.update(0.2f);
        assertEquals(GameState.State.Wait, gs.state);
        assertEquals(T[3], gs.mBoard.getSquare(4, 2).type);
        assertEquals(T[0], gs.mBoard.getSquare(4, 3).type);
        assertEquals(0, gs.mScore);
    }

    @Test
    public void reachingTargetScoreDismissesTheFiredAlarm() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Alarm alarm = new Alarm(7, 0);
        alarm.game = 7;
        Alarm.addAlarm(cr, alarm);
        AlarmInstance instance = AlarmInstance.addInstance(cr, new AlarmInstance(alarm, System.currentTimeMillis()));
        AlarmStateManager.setFiredState(RuntimeEnvironment.getApplication(), instance);
        // The game activity is built from the intent recorded when the fired state started an
        // activity, so it carries the alarm's extras rather than the preview ones.
        Match3Activity a = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        GameState gs = a.surfaceView.gameState;
        // Leaves exactly the 15 points of the scripted three-blue match, so the swap reaches
        // mScoreToBeat and no more.
        gs.mScore = gs.mScoreToBeat - 15;
        tap(a, 2, 0);
        tap(a, 2, 1);
        gs.update(0.2f);
        gs.update(0.2f);
        assertEquals(gs.mScoreToBeat, gs.mScore);
        // A further short tick moves from scoring to ScoreReached and shows the victory message.
        gs.update(0.01f);
        assertEquals(GameState.State.ScoreReached, gs.state);
        assertEquals(a.getString(com.lorvirio.WakeUpAlarm.R.string.victory_msg), a.msgText.getText().toString());
        // Two 1.1 s ticks run the end of the game, after which the activity is finishing and the
        // stored instance is dismissed.
        gs.update(1.1f);
        gs.update(1.1f);
        assertTrue(a.isFinishing());
        assertEquals(AlarmInstance.DISMISSED_STATE, AlarmInstance.getInstance(cr, instance.mId).mAlarmState);
    }
}
