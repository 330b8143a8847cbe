package com.lorvirio.WakeUpAlarm.games.match3.GameObjects;

import com.badlogic.gdx.math.MathUtils;

/**
 * The grid of squares, indexed [x][y] with row 0 at the top, and the match-3 rules on it.
 */
public class Board {

    /* Tipos em jogo: os cinco primeiros em todo nivel, o vermelho a partir do medio e o roxo no
     * dificil, como a lista de gemas do GameState. Gem.NUM_TYPES diz quantos entram. */
    private static final Square.Type[] TYPES = {Square.Type.sqBlue, Square.Type.sqGreen, Square.Type.sqOrange,
            Square.Type.sqWhite, Square.Type.sqYellow, Square.Type.sqRed, Square.Type.sqPurple};

    private final int width;
    private final int height;
    private Square[][] squares;

    public Board(int width, int height) {
        this.width = width;
        this.height = height;
        squares = new Square[width][height];
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                squares[x][y] = new Square(Square.Type.sqEmpty);
    }

    private static Square.Type randomType() {
        return TYPES[MathUtils.random(Gem.NUM_TYPES - 1)];
    }

    /**
     * Fills the board with no sequence of three already formed and at least one possible move.
     * Every gem falls in from above the board.
     */
    public void generate() {
        do {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    Square.Type t;
                    do {
                        t = randomType();
                    } while ((x >= 2 && squares[x - 1][y].type == t && squares[x - 2][y].type == t)
                            || (y >= 2 && squares[x][y - 1].type == t && squares[x][y - 2].type == t));
                    squares[x][y] = new Square(t);
                    squares[x][y].mustFall = true;
                    squares[x][y].origY = y - height;
                    squares[x][y].destY = y;
                }
            }
        } while (solutions().size == 0);
    }

    public Square getSquare(int x, int y) {
        return squares[x][y];
    }

    public void swap(int x1, int y1, int x2, int y2) {
        Square tmp = squares[x1][y1];
        squares[x1][y1] = squares[x2][y2];
        squares[x2][y2] = tmp;
    }

    /**
     * Every row and column run of three or more gems of one type, each as its own Match. A gem in
     * a row run and a column run (L or T shape) is in both.
     */
    public MultipleMatch check() {
        MultipleMatch result = new MultipleMatch();
        for (int y = 0; y < height; y++)
            findRuns(result, 0, y, 1, 0, width);
        for (int x = 0; x < width; x++)
            findRuns(result, x, 0, 0, 1, height);
        return result;
    }

    private void findRuns(MultipleMatch result, int x, int y, int dx, int dy, int length) {
        int start = 0;
        while (start < length) {
            Square.Type t = squares[x + start * dx][y + start * dy].type;
            int end = start + 1;
            while (end < length && squares[x + end * dx][y + end * dy].type == t)
                end++;
            if (t != Square.Type.sqEmpty && end - start >= 3) {
                Match m = new Match();
                for (int i = start; i < end; i++)
                    m.add(new Coord(x + i * dx, y + i * dy));
                result.add(m);
            }
            start = end;
        }
    }

    /**
     * The cells whose swap with the right or lower neighbour forms a sequence.
     */
    public Match solutions() {
        Match result = new Match();
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                if ((x + 1 < width && swapMatches(x, y, x + 1, y)) || (y + 1 < height && swapMatches(x, y, x, y + 1)))
                    result.add(new Coord(x, y));
        return result;
    }

    private boolean swapMatches(int x1, int y1, int x2, int y2) {
        swap(x1, y1, x2, y2);
        boolean found = check().size != 0;
        swap(x1, y1, x2, y2);
        return found;
    }

    public void del(int x, int y) {
        squares[x][y].type = Square.Type.sqEmpty;
    }

    /**
     * Marks every gem above a gap to fall by the number of gaps below it.
     */
    public void calcFallMovements() {
        for (int x = 0; x < width; x++) {
            int gaps = 0;
            for (int y = height - 1; y >= 0; y--) {
                Square s = squares[x][y];
                if (s.type == Square.Type.sqEmpty) {
                    gaps++;
                } else if (gaps > 0) {
                    s.mustFall = true;
                    s.origY = y;
                    s.destY = y + gaps;
                }
            }
        }
    }

    /**
     * Moves the falling gems to their destination rows (bottom first), leaving gaps at the top.
     */
    public void applyFall() {
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                Square s = squares[x][y];
                if (s.mustFall && s.type != Square.Type.sqEmpty && s.destY != y) {
                    squares[x][s.destY] = s;
                    squares[x][y] = new Square(Square.Type.sqEmpty);
                }
            }
        }
    }

    /**
     * Puts a new random gem in every gap; the new gems fall in from above the board.
     */
    public void fillSpaces() {
        for (int x = 0; x < width; x++) {
            int empties = 0;
            for (int y = 0; y < height; y++)
                if (squares[x][y].type == Square.Type.sqEmpty)
                    empties++;
            for (int y = 0; y < height; y++) {
                if (squares[x][y].type == Square.Type.sqEmpty) {
                    Square s = new Square(randomType());
                    s.mustFall = true;
                    s.origY = y - empties;
                    s.destY = y;
                    squares[x][y] = s;
                }
            }
        }
    }

    /**
     * Ends every fall: each square rests in its own row.
     */
    public void endAnimation() {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                squares[x][y].mustFall = false;
                squares[x][y].origY = y;
                squares[x][y].destY = y;
            }
        }
    }
}
