/*
 * Tests the match-3 Board on its own. Each case builds a board from a literal grid through the
 * board helper, which resets the static Gem.NUM_TYPES first. The cases check that check finds
 * runs, that del, calcFallMovements, applyFall, fillSpaces and endAnimation clear, drop and refill
 * squares in that order, and that generate gives boards with no run but at least one solution.
 */
package com.lorvirio.WakeUpAlarm.games.match3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Board;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Gem;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.MultipleMatch;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Square;

import org.junit.Test;

public class BoardTest {
    /**
     * One-letter aliases keep the literal grids readable; E is the empty square.
     */
    static final Square.Type E = Square.Type.sqEmpty, B = Square.Type.sqBlue, G = Square.Type.sqGreen,
            O = Square.Type.sqOrange, W = Square.Type.sqWhite, Y = Square.Type.sqYellow;

    /* rows top to bottom, as a board of 5 columns and 4 rows */
    private Board board(Square.Type[][] rows) {
        // NUM_TYPES is a static shared by every test, so it is set here rather than left to
        // whatever an earlier test set.
        Gem.NUM_TYPES = 5;
        Board b = new Board(5, 4);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 5; x++)
                b.getSquare(x, y).type = rows[y][x];
        return b;
    }

    @Test
    public void checkFindsRowAndColumnRunsOfThreeOrMore() {
        Board b = board(new Square.Type[][] {
                {G, G, G, G, O},
                {B, W, E, E, O},
                {Y, W, E, E, O},
                {Y, B, E, E, W}});
        // Green fills x=0..3 of row 0 (length 4) and orange fills x=4 of rows 0..2 (length 3); the
        // runs of E in columns 2 and 3 are not reported. Match 1's third square is therefore
        // (4,2).
        MultipleMatch m = b.check();
        assertEquals(2, m.size);
        assertEquals(4, m.get(0).size); // the green row
        assertEquals(0, m.get(0).get(0).y);
        assertEquals(3, m.get(1).size); // the orange column
        assertEquals(4, m.get(1).get(2).x);
        assertEquals(2, m.get(1).get(2).y);
        // (the empty runs in columns 2 and 3 are no match) after a swap the green row starts at x=1
        b.swap(0, 0, 0, 1);
        assertEquals(2, b.check().size);
        assertEquals(1, b.check().get(0).get(0).x);
    }

    @Test
    public void deletedGemsFallAndGapsAreRefilledFromAbove() {
        Board b = board(new Square.Type[][] {
                {Y, W, B, B, O},
                {B, G, O, W, G},
                {G, G, G, B, O},
                {W, B, Y, O, W}});
        // Clears the green run x=0..2 of row 2, which leaves one gap in each of columns 0 to 2.
        for (int x = 0; x < 3; x++)
            b.del(x, 2);
        b.calcFallMovements();
        b.applyFall();
        // Column 0 was Y,B,gap,W; after the fall B sits at row 2, Y at row 1, and row 0 is empty.
        assertEquals(B, b.getSquare(0, 2).type); // from row 1
        assertEquals(Y, b.getSquare(0, 1).type); // from row 0
        assertEquals(E, b.getSquare(0, 0).type);
        assertTrue(b.getSquare(0, 1).mustFall);
        assertEquals(0, b.getSquare(0, 1).origY);
        assertEquals(1, b.getSquare(0, 1).destY);
        assertFalse(b.getSquare(3, 0).mustFall); // column without gaps stays
        assertEquals(W, b.getSquare(0, 3).type);

        b.fillSpaces();
        for (int x = 0; x < 5; x++)
            for (int y = 0; y < 4; y++)
                assertNotEquals(E, b.getSquare(x, y).type);
        assertTrue(b.getSquare(2, 0).mustFall);
        // Refilled squares start one row above the board (origY -1) and land at row 0.
        assertEquals(-1, b.getSquare(2, 0).origY);
        assertEquals(0, b.getSquare(2, 0).destY);

        b.endAnimation();
        assertFalse(b.getSquare(2, 0).mustFall);
        // endAnimation clears mustFall and makes origY equal to the landing row, 1 here.
        assertEquals(1, b.getSquare(0, 1).origY);
    }

    @Test
    public void generatedBoardHasNoMatchButAMove() {
        Gem.NUM_TYPES = 5;
        Board b = new Board(7, 5);
        for (int i = 0; i < 30; i++) {
            b.generate();
            assertEquals(0, b.check().size);
            assertTrue(b.solutions().size > 0);
        }
    }
}
