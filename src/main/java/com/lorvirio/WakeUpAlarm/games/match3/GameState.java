/*
 * Holds the whole match-3 game model and runs it as a timed state machine that is advanced by
 * update(deltaTime). init() reads the world size, loads and scales the gem bitmaps to one ninth of
 * the world width, and picks the grid size, target score and gem colours from the launcher's
 * difficulty. It then builds and fills the board and leaves the state at Loading. Each update()
 * adds the frame time to the current animation; when that reaches its total, the board change
 * (swap, delete, fall, refill, regenerate) is applied and the next state is chosen. Chained
 * matches raise mMultiplier and the score, and score text, victory message and particle bursts are
 * posted to the activity's UI thread.
 */
package com.lorvirio.WakeUpAlarm.games.match3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.Utils;
import com.lorvirio.WakeUpAlarm.framework.math.Vector2;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Board;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Coord;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Gem;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Match;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.MultipleMatch;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Square;
import com.badlogic.gdx.math.MathUtils;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.List;

public class GameState {

    /**
     * update() moves between these states, and setPaused() reuses Loading as the paused state.
     */
    public enum State {
        Loading,        // Carregando
        InitialGems,    // Peças iniciais
        Wait,           // Aguardando comando do usuario
        SelectedGem,    // A primeira gema ja foi selecionada

        ChangingGems,   // Trocando as gemas de posicao (animacao)
        ShowingMistake, // Mostrando o erro do usuario
        ChangingBack,   // Trocando as gemas de volta a posicao original (animacao)

        DisappearingGems, // Sumindo com as gemas quando formam uma sequencia.
        FallingGems,      // Fazendo as gemas caiem dentro do tabuleiro (animacao)
        DisappearingBoard,// Fazendo as gemas sumirem do tabuleiro (animacao)

        ScoreReached,   // O score desejado foi atingido
        ShowingScoreTable,   // Mostrando a tabela de score (game over)
    }

    /* Multiplicador é a quantidade de sequencias em cadeia que ocorrem
     * durante a explosao de gemas
     */
    public int mMultiplier = 0;

    /* Tamanho da area do jogo */
    public float mWorldWidth;
    /**
     * Both come from screenDimensions in init; the width alone sets the gem size and the
     * horizontal offset.
     */
    public float mWorldHeight;

    /* Tempo total de tela inicial */
    public double mAnimTotalInitTime;

    /* Tempo das animacoes */
    public double mAnimTime;

    /* Tempo total das animacoes */
    public double mAnimTotalTime;

    /* Tempo que o hint sera demonstrado ao usuario*/
    public double mAnimHintTotalTime;

    /* Tabuleiro do jogo */
    public Board mBoard;

    /* Primeira e segunda gema selecionadas */
    public Coord mSelectedSquareFirst;
    public Coord mSelectedSquareSecond;

    /* Coordenadas do mouse / toque na tela */
    public Vector2 mMousePos;

    /* Tamanho em pixels de offset para centralizar o tabuleiro */
    static public float WIDTH_OFFSET;

    /* Tamanho em pixels de offset vertical do tabuleiro */
    static public float HEIGHT_OFFSET;

    /* Texturas das gemas */
    public Drawable blueDrawable;
    public Drawable greenDrawable;
    public Drawable orangeDrawable;
    public Drawable purpleDrawable;
    public Drawable redDrawable;
    public Drawable whiteDrawable;
    public Drawable yellowDrawable;

    /* Para mapear as cores das texturas */
    public List<Gem> gems;

    /* Estado do Jogo */
    public State state;

    /* Grupos de gemas que formaram sequencias */
    public MultipleMatch   mGroupedSquares;

    /* Score alcancado */
    public int mScore;

    /* Score que tem que ser atingido */
    public int mScoreToBeat;

    /* Tamanho do tabuleiro em quantidade de gemas */
    public static int GRID_WIDTH;
    /**
     * Set per difficulty in init before the board is built; x runs over GRID_WIDTH columns and y
     * over GRID_HEIGHT rows.
     */
    public static int GRID_HEIGHT;

    /* Tempo decorrido de jogo */
    public float mGameTime;

    /* Contador de tempo para demonstrar dica */
    public float mHintCountTime;

    /* Tempo para demonstrar dica */
    public float mHintTime = 5;

    /* Tempo em string no formato M:SS */
    public String mTxtTime;

    /* Launcher activity */
    Match3Activity launcher;

    /* Selector drawable */
    public Gem selector;

    /* Dica mostrada ao usuario */
    public Gem gemHint;
    /**
     * init sets mCoordHint to (-1, -1) and mShowingHint to -1.
     */
    public Coord mCoordHint;
    public double mShowingHint;

    public void init(Resources r,  GameRenderer renderer, float screenDimensions[], Match3Activity launcher)
    {
        // Index 0 is the width and index 1 is the height.
        mWorldWidth = screenDimensions[0];
        mWorldHeight = screenDimensions[1];

        mAnimTime = 0;
        // 0.3 s covers each swap, swap-back, removal, fall and board-clear step; the 1.0 s total
        // covers the initial gems, the score-reached pause and the score table.
        mAnimTotalTime = 0.3;
        mAnimTotalInitTime = 1.0;
        mAnimHintTotalTime = 1.0;
        mShowingHint = -1;
        // update() sets this back to 0 in Wait and raises it before scoring, so the first match of
        // a swap always scores with multiplier 1.
        mMultiplier = 1;
        mGameTime = 0;
        mHintCountTime = 0;
        this.launcher = launcher;
        mScore = 0;

        // (-1, -1) marks a selection that has not been made yet.
        mSelectedSquareFirst = new Coord(-1, -1);
        mSelectedSquareSecond = new Coord(-1, -1);
        mMousePos = new Vector2(0 ,0);
        mCoordHint = new Coord(-1,-1);

        blueDrawable = null;
        greenDrawable = null;
        orangeDrawable = null;
        purpleDrawable = null;
        redDrawable = null;
        whiteDrawable = null;
        yellowDrawable = null;

        // The world is nine cells wide, e.g. 1080 px gives 120 px gems, so the widest grid of 8
        // leaves one cell of margin.
        Gem.GEM_WIDTH = mWorldWidth / 9f;

        // All drawables were set to null above, so if any decode throws, that drawable and every
        // later one stays null when the gems list is built.
        try {
            Bitmap assetBitmap = Utils.decodeAsset(r, "match3/gemBlue.png");
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(assetBitmap, (int)Gem.GEM_WIDTH, (int)Gem.GEM_WIDTH, false);
            blueDrawable = new BitmapDrawable(r, scaledBitmap);

            assetBitmap = Utils.decodeAsset(r, "match3/gemGreen.png");
            scaledBitmap = Bitmap.createScaledBitmap(assetBitmap, (int)Gem.GEM_WIDTH, (int)Gem.GEM_WIDTH, false);
            greenDrawable = new BitmapDrawable(r, scaledBitmap);

            assetBitmap = Utils.decodeAsset(r, "match3/gemOrange.png");
            scaledBitmap = Bitmap.createScaledBitmap(assetBitmap, (int)Gem.GEM_WIDTH, (int)Gem.GEM_WIDTH, false);
            orangeDrawable = new BitmapDrawable(r, scaledBitmap);

            assetBitmap = Utils.decodeAsset(r, "match3/gemPurple.png");
            scaledBitmap = Bitmap.createScaledBitmap(assetBitmap, (int)Gem.GEM_WIDTH, (int)Gem.GEM_WIDTH, false);
            purpleDrawable = new BitmapDrawable(r, scaledBitmap);

            assetBitmap = Utils.decodeAsset(r, "match3/gemRed.png");
            scaledBitmap = Bitmap.createScaledBitmap(assetBitmap, (int)Gem.GEM_WIDTH, (int)Gem.GEM_WIDTH, false);
            redDrawable = new BitmapDrawable(r, scaledBitmap);

            assetBitmap = Utils.decodeAsset(r, "match3/gemWhite.png");
            scaledBitmap = Bitmap.createScaledBitmap(assetBitmap, (int)Gem.GEM_WIDTH, (int)Gem.GEM_WIDTH, false);
            whiteDrawable = new BitmapDrawable(r, scaledBitmap);

            assetBitmap = Utils.decodeAsset(r, "match3/gemYellow.png");
            scaledBitmap = Bitmap.createScaledBitmap(assetBitmap, (int)Gem.GEM_WIDTH, (int)Gem.GEM_WIDTH, false);
            yellowDrawable = new BitmapDrawable(r, scaledBitmap);

            assetBitmap = Utils.decodeAsset(r, "match3/selector.png");
            // Only the top-left 74×74 tile of the selector image is kept, then scaled to the gem
            // size.
            Bitmap extractedTile = Bitmap.createBitmap(assetBitmap, 0, 0, 74, 74);
            scaledBitmap = Bitmap.createScaledBitmap(extractedTile, (int)Gem.GEM_WIDTH, (int)Gem.GEM_WIDTH, false);
            selector = new Gem(new BitmapDrawable(r, scaledBitmap), renderer, 0,0, Square.Type.sqEmpty);

            assetBitmap = Utils.decodeAsset(r, "match3/gemHint.png");
            extractedTile = Bitmap.createBitmap(assetBitmap, 0, 0, 74, 74);
            scaledBitmap = Bitmap.createScaledBitmap(extractedTile, (int)Gem.GEM_WIDTH, (int)Gem.GEM_WIDTH, false);
            gemHint = new Gem(new BitmapDrawable(r, scaledBitmap), renderer, 0,0, Square.Type.sqEmpty);

        } catch (Exception ex) {
            System.out.println("Could not load assets");
            ex.printStackTrace();
        }

        // Five base colours always; medium adds red and hard adds purple and red, so the list
        // holds 5, 6 or 7 gems, matching Gem.NUM_TYPES.
        gems = new ArrayList<>();
        gems.add(new Gem(blueDrawable,renderer, 0, 0, Square.Type.sqBlue));
        gems.add(new Gem(greenDrawable,renderer, 0, 0, Square.Type.sqGreen));
        gems.add(new Gem(orangeDrawable,renderer, 0, 0, Square.Type.sqOrange));
        gems.add(new Gem(whiteDrawable,renderer, 0, 0, Square.Type.sqWhite));
        gems.add(new Gem(yellowDrawable,renderer, 0, 0, Square.Type.sqYellow));

        // There is no default case, so any other difficulty value leaves the grid size,
        // Gem.NUM_TYPES and mScoreToBeat as they were before.
        switch(launcher.difficulty)
        {
            case 0: /* easy */
                GRID_HEIGHT = 5;
                GRID_WIDTH = 7;
                this.mScoreToBeat = 200;
                Gem.NUM_TYPES = 5;
                break;

            case 1: /* medium */
                GRID_HEIGHT = 7;
                GRID_WIDTH = 8;
                this.mScoreToBeat = 500;
                Gem.NUM_TYPES = 6;
                gems.add(new Gem(redDrawable , renderer, 0,0, Square.Type.sqRed));
                break;

            case 2: /* hard */
                GRID_HEIGHT = 7;
                GRID_WIDTH = 8;
                this.mScoreToBeat = 1000;
                Gem.NUM_TYPES = 7;
                gems.add(new Gem(purpleDrawable, renderer,0,0, Square.Type.sqPurple));
                gems.add(new Gem(redDrawable , renderer, 0,0, Square.Type.sqRed));
                break;
        }


        /* Determina o tamanho da celula baseado no tamanho da imagem */
        gemCellWidth = gems.get(0).drawable.getIntrinsicWidth();

        // The board must be created after the switch, because it takes its size from GRID_WIDTH
        // and GRID_HEIGHT.
        mBoard = new Board(GRID_WIDTH, GRID_HEIGHT);

        // generateLevel also computes the offsets, which need the grid size and Gem.GEM_WIDTH set
        // above.
        generateLevel();


        // The first update() turns Loading into InitialGems, so isPaused() is true until then.
        state = State.Loading;
    }

    private void generateLevel() {

        /* Faz a primeira carga de gemas */
        mBoard.generate();

        /* Calcula os offsets do tabuleiro na tela */
        WIDTH_OFFSET = (mWorldWidth - Gem.GEM_WIDTH* GRID_WIDTH) / 2;
        // The board ends 2*WIDTH_OFFSET above the bottom: with 1080×1920, 120 px gems and an 8×7
        // grid, WIDTH_OFFSET is 60 and HEIGHT_OFFSET is 1920-120-840 = 960, so rows span 960 to
        // 1800.
        HEIGHT_OFFSET = (mWorldHeight - WIDTH_OFFSET*2 - Gem.GEM_WIDTH*GRID_HEIGHT);
    }

    /**
     * Sends every square off the board: each falls from its current row to a random row below the
     * grid. With GRID_HEIGHT 7, destY is 8 plus 1..6, i.e. 9..14, so squares travel different
     * distances.
     */
    private void gemsOutScreen()
    {
        for (int x = 0; x < GRID_WIDTH; x++)
        {
            for (int y = 0; y < GRID_HEIGHT; y++)
            {

                mBoard.getSquare(x, y).mustFall = true;
                mBoard.getSquare(x, y).origY = y;
                mBoard.getSquare(x, y).destY = GRID_HEIGHT+1 + MathUtils.random(1, GRID_HEIGHT-1);

            }
        }

    }

    /**
     * Pausing reuses Loading. The next update() switches to InitialGems, so resuming replays the
     * initial-gems animation from its start. A swap, removal, fall or new board under way is left
     * to finish instead, so that its change to the board is made.
     */
    public void setPaused()
    {
        if (state == State.Wait || state == State.SelectedGem || state == State.InitialGems) {
            state = State.Loading;
            mAnimTime = 0;
        }
    }

    /**
     * Loading is also the state right after init, so this reports paused before the first update()
     * as well.
     */
    public boolean isPaused()
    {
        return state == State.Loading;
    }

    public boolean isRunning()
    {
        // Returns true in every state, including after the target score is reached.
        return true;
    }

    /**
     * Cell pitch in pixels used to place particle bursts, taken in init from the intrinsic width
     * of the first gem drawable.
     */
    private int gemCellWidth;

    /**
     * Formats mGameTime as M:SS, e.g. 125.7 s gives minutes 2, seconds 5 and "2:05".
     */
    private String timeToString(){

        int minutes = (int)(mGameTime / 60.0);
        int seconds = (int) (mGameTime - (minutes * 60));

        String txtTime = ""+minutes;
        if (seconds < 10)
            txtTime += ":0" + seconds;
        else
            txtTime += ":" + seconds;

        return txtTime;
    }

    /**
     * The state checks run in sequence within one call, so a state entered by an earlier block
     * (e.g. ChangingGems to DisappearingGems) is advanced again in the same frame by the block
     * that follows it.
     */
    public void update(float deltaTime)
    {

        if (state == State.Loading)
        {
            state = State.InitialGems;
        }

        // Game time and the hint counter advance in every state, paused or not.
        mGameTime += deltaTime;
        mHintCountTime += deltaTime;

        // The hint counter is cleared only while a swap is animating, so the hint wait restarts
        // after each user move.
        if (state == State.ChangingGems)
            mHintCountTime = 0;

        mTxtTime = timeToString();


        // Android views may only be changed on the UI thread, so the score label is posted there,
        // once per frame, as "score/target".
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                launcher.scoreText.setText(mScore + "/" + mScoreToBeat);
            }
        });

        if (state == State.ShowingScoreTable) {
            mAnimTime += deltaTime;
            if (mAnimTime >= mAnimTotalInitTime)
            {
                // After the score table has shown for mAnimTotalInitTime, the activity is
                // dismissed and closed.
                launcher.dismiss();
                launcher.finish();
                mAnimTime = 0;
            }
        }
        else
        {
            // This check runs before the state blocks and applies in any state but
            // ShowingScoreTable, so reaching the target mid-chain stops any pending removal or
            // fall.
            if (mScore >= mScoreToBeat && state != State.ScoreReached) {
                state = State.ScoreReached;

                launcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launcher.msgText.setText(launcher.getResources().getText(R.string.victory_msg));
                    }
                });

                // Sends every gem off the board and bursts particles on every cell at once.
                particlesEverywhere();

            }

            if (state == State.InitialGems) {
                mAnimTime += deltaTime;
                if (mAnimTime >= mAnimTotalInitTime)
                {
                    state = State.Wait;
                    // Ends the initial-gems animation on the board before input is accepted in
                    // Wait.
                    mBoard.endAnimation();
                    mAnimTime = 0;
                }
            }

            if (state == State.Wait) {
                // Zeroed each frame in Wait so the next swap's increment starts the chain at 1.
                mMultiplier =0;
            }

            // mGroupedSquares must already hold the matches this swap forms, because
            // createFloatingScores and the later removal read it.
            if (state == State.ChangingGems) {
                mAnimTime += deltaTime;
                if (mAnimTime >= mAnimTotalTime)
                {
                    state = State.DisappearingGems;
                    // The board swap is applied only once the swap animation has finished.
                    mBoard.swap(mSelectedSquareFirst.x, mSelectedSquareFirst.y, mSelectedSquareSecond.x, mSelectedSquareSecond.y);
                    mMultiplier ++;
                    createFloatingScores();
                    mAnimTime = 0;
                }
            }

            if (state == State.ShowingMistake) {
                mAnimTime += deltaTime;
                if (mAnimTime >= mAnimTotalTime)
                {
                    state = State.ChangingBack;
                    // The mistaken swap is applied to the board here and undone by the second swap
                    // in ChangingBack, so the layout ends as before.
                    mBoard.swap(mSelectedSquareFirst.x, mSelectedSquareFirst.y, mSelectedSquareSecond.x, mSelectedSquareSecond.y);

                    // The two selected coords are exchanged so the return animation runs from the
                    // other cell; the board swap itself does not depend on their order.
                    Coord tmp = new Coord(0,0);
                    tmp.x = mSelectedSquareSecond.x;
                    tmp.y = mSelectedSquareSecond.y;
                    mSelectedSquareSecond.x= mSelectedSquareFirst.x;
                    mSelectedSquareSecond.y = mSelectedSquareFirst.y;
                    mSelectedSquareFirst.x = tmp.x;
                    mSelectedSquareFirst.y = tmp.y;

                    mMultiplier =0;
                    mAnimTime = 0;
                }
            }

            if (state == State.ChangingBack) {
                mAnimTime += deltaTime;
                if (mAnimTime >= mAnimTotalTime)
                {
                    state = State.Wait;
                    mBoard.swap(mSelectedSquareFirst.x, mSelectedSquareFirst.y, mSelectedSquareSecond.x, mSelectedSquareSecond.y);
                    mMultiplier =0;
                    mAnimTime = 0;
                }
            }

            // Deletion must come first so the gaps exist when falls are computed, and the refill
            // runs after the falls so new gems take the emptied top cells.
            if (state == State.DisappearingGems) {
                mAnimTime += deltaTime;
                if (mAnimTime >= mAnimTotalTime)
                {
                    state = State.FallingGems;

                    // remove as gemas dos grupos formados
                    for ( int i = 0; i < mGroupedSquares.size; i++) {
                        for ( int j = 0; j < mGroupedSquares.get(i).size; j++) {
                            mBoard.del(mGroupedSquares.get(i).get(j).x, mGroupedSquares.get(i).get(j).y);
                        }
                    }

                    mBoard.calcFallMovements();
                    mBoard.applyFall();
                    mBoard.fillSpaces();
                    mAnimTime = 0;
                }
            }

            // After a fall the board is checked again: each further match raises the multiplier,
            // e.g. a 3-gem match scores 15 and a 3-gem cascade after it scores 30.
            if (state == State.FallingGems)
            {
                mAnimTime += deltaTime;
                if (mAnimTime >= mAnimTotalTime)
                {
                    state = State.Wait;
                    mAnimTime = 0;

                    /* Termina movimentos das gemas */
                    mBoard.endAnimation();

                    /* Checa se tem algum grupo ainda */
                    mGroupedSquares = mBoard.check();
                    if (mGroupedSquares.size != 0) {
                        mMultiplier ++;
                        createFloatingScores();
                        state = State.DisappearingGems;
                    } else // grid is full but no more solutions exists
                    {
                        // With no matches left and no possible move, the board is cleared and
                        // regenerated instead of returning to Wait.
                        if (mBoard.solutions().size == 0)
                        {
                            state = State.DisappearingBoard;
                            gemsOutScreen();
                        }

                    }
                }
            }
            else if (state == State.DisappearingBoard)
            {
                mAnimTime += deltaTime;
                if (mAnimTime >= mAnimTotalTime)
                {
                    // A new board is generated and replayed through the initial-gems animation.
                    state = State.InitialGems;
                    mBoard.generate();
                    mAnimTime = 0;
                }
            }

            else if (state == State.ScoreReached)
            {
                // The victory state waits mAnimTotalInitTime before the score table, which waits
                // that long again before the activity closes.
                mAnimTime += deltaTime;
                if (mAnimTime >= mAnimTotalInitTime)
                {
                    state = State.ShowingScoreTable;
                    mAnimTime = 0;
                }
            }
        }

    }

    /**
     * Adds size*5*mMultiplier for each match, e.g. 4 gems at multiplier 2 add 40, and posts one
     * particle burst per gem of that match at its cell.
     */
    private void createFloatingScores() {

        for ( int i = 0; i < mGroupedSquares.size; i++)
        {
            Match match = mGroupedSquares.get(i);

            // Mostra um score para cada gema do grupo formado.
            int size = match.size;
            mScore += size*5*mMultiplier;
            for ( int j = 0; j < size ; j++) {

                // The loop index is copied to a final local because the runnable runs later on the
                // UI thread.
                final int index = j;
                launcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Leonids system of at most 100 star particles, each living 800 ms.
                        ParticleSystem ps = new ParticleSystem(launcher, 100, R.drawable.star_white , 800);
                        ps.setScaleRange(0.7f, 1.5f);
                        ps.setSpeedRange(0.01f, 0.1f);
                        ps.setAcceleration(0.0001f, 90);
                        ps.setRotationSpeedRange(90, 180);
                        ps.setFadeOut(200, new AccelerateInterpolator());

                        // x is the cell's horizontal centre. y is the cell's bottom edge, HEIGHT_OFFSET
                        // + (row+1)*cell.
                        int x = (int) ( WIDTH_OFFSET + match.get(index).x*gemCellWidth + gemCellWidth / 2f);
                        int y = (int) (HEIGHT_OFFSET + match.get(index).y*gemCellWidth + gemCellWidth);

                        // Emits 40 particles per second for 100 ms; e.g. column 2 with offset 60
                        // and 120 px cells gives x = 60+240+60 = 360.
                        ps.emit(x, y, 40, 100);
                    }
                });
            }

        }

    }

    /**
     * Marks every square to fall off the board like gemsOutScreen and posts one particle burst per
     * cell, e.g. 56 bursts on an 8×7 grid.
     */
    private void particlesEverywhere() {

        for (int x = 0; x < GRID_WIDTH; x++)
        {
            for (int y = 0; y < GRID_HEIGHT; y++)
            {

                mBoard.getSquare(x, y).mustFall = true;
                mBoard.getSquare(x, y).origY = y;
                mBoard.getSquare(x, y).destY = GRID_HEIGHT+1 + MathUtils.random(1, GRID_HEIGHT-1);

                final int xIndex = x;
                final int yIndex = y;
                launcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ParticleSystem ps = new ParticleSystem(launcher, 100, R.drawable.star_white , 800);
                        ps.setScaleRange(0.7f, 1.5f);
                        ps.setSpeedRange(0.01f, 0.1f);
                        ps.setAcceleration(0.0001f, 90);
                        ps.setRotationSpeedRange(90, 180);
                        ps.setFadeOut(200, new AccelerateInterpolator());
                        ps.emit((int)(GameState.WIDTH_OFFSET + xIndex*gemCellWidth + gemCellWidth / 2f),
                                (int) (GameState.HEIGHT_OFFSET + yIndex*gemCellWidth + gemCellWidth ), 40, 100);
                    }
                });

            }
        }


    }
}
