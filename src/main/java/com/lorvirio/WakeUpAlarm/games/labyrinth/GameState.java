/*
 * Holds the state of a tilt-driven labyrinth game: a ball, a target button and the wall rectangles
 * of a randomly generated maze. init must run first. It picks the grid size, ball radius and wall
 * thickness from the launcher's difficulty, loads and scales the sprites, and builds the ball and
 * the target. It then calls generateLevel, which carves a maze by randomized depth-first search
 * and turns the standing wall segments into thin collision strips in world coordinates. Each
 * frame, update adds the device acceleration to the ball's velocity, lets the ball move against
 * the walls list, and then tests whether the ball's bounds overlap the target's. Grid size and
 * wall thickness are static, so every instance reads the values set by the latest init.
 */
package com.lorvirio.WakeUpAlarm.games.labyrinth;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lorvirio.WakeUpAlarm.Utils;
import com.lorvirio.WakeUpAlarm.framework.math.OverlapTester;
import com.lorvirio.WakeUpAlarm.framework.math.Vector2;
import com.lorvirio.WakeUpAlarm.games.labyrinth.GameObjects.Ball;
import com.lorvirio.WakeUpAlarm.games.labyrinth.GameObjects.TargetButton;
import com.lorvirio.WakeUpAlarm.games.labyrinth.GameObjects.Wall;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameState {
    public static final int GAME_STATE_RUNNING = 0;
    public static final int GAME_STATE_PAUSED = 1;
    /**
     * Maze columns and rows. They are static and reset by init for each difficulty, and
     * generateLevel sizes all its arrays from them.
     */
    public static int graphWidth = 5;
    public static int graphHeight = 6;
    /**
     * Width in world units of each wall band between cells; CELL_SIZE is derived from what is left
     * of the world width after these bands.
     */
    public static float WALL_THICKNESS = 30f;
    /**
     * Thickness of each collision strip laid along an edge of a wall band; strip centres sit 2.5
     * units, half this value, inside the band edge.
     */
    public static final float OBJECT_THICKNESS = 5f;

    /**
     * Thin strips with orientation codes 0 to 3, including the joint trims and tips; this is the
     * list handed to ball.update each frame.
     */
    public List<Wall> walls = new ArrayList<Wall>();
    /**
     * Rectangles with orientation -1, each covering a whole wall band; this class never passes
     * them to the ball.
     */
    public List<Wall> empty_walls = new ArrayList<Wall>();
    public Ball ball;
    public TargetButton targetButton;
    /**
     * Holds GAME_STATE_RUNNING or GAME_STATE_PAUSED.
     */
    public int state;
    public float mWorldWidth;
    public float mWorldHeight;
    public final Random rand = new Random();
    LabyrinthActivity launcher;

    /**
     * Must run before update. It sizes the grid from the difficulty, builds the ball and target,
     * then lays out the maze. screenDimensions gives world width and height in entries 0 and 1.
     */
    public void init(Resources resources, GameRenderer renderer, float[] screenDimensions, LabyrinthActivity launcher) {
        // The maze is laid out to span the full world width, and its height follows from the cell
        // size.
        mWorldWidth = screenDimensions[0];
        mWorldHeight = screenDimensions[1];
        this.launcher = launcher;

        //Sets up the different settings for the difficulty
        switch (launcher.difficulty){
            case 0:
                graphWidth = 4;
                graphHeight = 4;
                Ball.BALL_RADIUS = 50f;
                WALL_THICKNESS = 30f;
                break;
            case 1:
                graphWidth = 5;
                graphHeight = 6;
                Ball.BALL_RADIUS = 50f;
                WALL_THICKNESS = 30f;
                break;
            case 2:
                graphWidth = 7;
                graphHeight = 8;
                Ball.BALL_RADIUS = 40f;
                WALL_THICKNESS = 25f;
                break;
            default:

        }

        Drawable ballDrawable = null;
        Drawable targetDrawableOn = null;
        Drawable targetDrawableOff = null;

        // Each sprite is a 150x150 crop of an asset, scaled to the ball diameter; the two target
        // images are 20 units larger, e.g. 120x120 for radius 50.
        try {
            Bitmap bitmap = Bitmap.createBitmap(Utils.decodeAsset(resources, "labyrinth/ball.png"), 181, 181, 150, 150);
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (Ball.BALL_RADIUS * 2), (int) (Ball.BALL_RADIUS * 2), false);
            ballDrawable = new BitmapDrawable(resources, bitmap);
            bitmap = Bitmap.createBitmap(Utils.decodeAsset(resources, "labyrinth/ball_button.png"), 290, 181, 150, 150);
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (Ball.BALL_RADIUS * 2) + 20, (int) (Ball.BALL_RADIUS * 2) + 20, false);
            targetDrawableOn = new BitmapDrawable(resources, bitmap);
            bitmap = Bitmap.createBitmap(Utils.decodeAsset(resources, "labyrinth/ball_button.png"), 71, 181, 150, 150);
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (Ball.BALL_RADIUS * 2) + 20, (int) (Ball.BALL_RADIUS * 2) + 20, false);
            targetDrawableOff = new BitmapDrawable(resources, bitmap);

        } catch (Exception e){

        }

        // If any decode or crop fails, the exception is swallowed and the drawables not yet built
        // stay null, so Ball and TargetButton may receive null images. The centre start is
        // replaced by generateLevel.
        ball = new Ball(ballDrawable, renderer, mWorldWidth / 2, mWorldHeight / 2, screenDimensions, launcher);
        // The target starts at -10000, far outside the world, until generateLevel moves it to its
        // cell; both objects must exist before generateLevel runs.
        targetButton = new TargetButton(targetDrawableOff, targetDrawableOn , renderer, -10000, -10000);
        generateLevel();

        state = GAME_STATE_RUNNING;
    }

    //Generates levels randomly
    // Start by marking starting point as part of the maze
    // and carve passages using randomized depth-first search with backtracking
    private void generateLevel() {
        // Wall grids are indexed [row][column]. horizontal_walls[i][j] is the segment on grid line
        // i, the south side of row i in column j, so there are graphHeight+1 lines.
        // vertical_walls[y][x] is the segment west of cell x in row y, with graphWidth+1 per row.
        // A 1 means standing, a 0 means carved.
        Point start_point = new Point(0,0);
        Integer[][] horizontal_walls = new Integer[graphHeight+1][graphWidth];
        Integer[][] vertical_walls = new Integer[graphHeight][graphWidth+1];
        for (int i=0;i<horizontal_walls.length;i++) {
            for (int j=0;j<horizontal_walls[i].length;j++) {
                horizontal_walls[i][j] = 1;
            }
        }
        for (int i=0;i<vertical_walls.length;i++) {
            for (int j=0;j<vertical_walls[i].length;j++) {
                vertical_walls[i][j] = 1;
            }
        }

        // visited is indexed [x][y], the reverse of the wall arrays.
        Integer[][] visited = new Integer[graphWidth][graphHeight];
        for (int i=0;i<graphWidth;i++) {
            for (int j=0;j<graphHeight;j++) {
                visited[i][j] = 0;
            }
        }

        Point current_position = start_point;
        visited[current_position.x][current_position.y] = 1;

        // path is the search stack; each cell is encoded as x + y*graphWidth, e.g. (3,2) in a
        // 5-wide grid becomes 13.
        List<Integer> path = new ArrayList<Integer>();
        path.add(current_position.x + (current_position.y * graphWidth));
        // Each pass either carves one step into a random unvisited neighbour or backtracks one
        // cell. The loop ends through break Loop once the walk is back at (0,0) with no unvisited
        // neighbour, and the wall arrays are then turned into geometry.
        Loop: while (true) {
            // Direction codes: 0 west (x-1), 1 north (y+1), 2 east (x+1), 3 south (y-1).
            List<Integer> possible = new ArrayList<Integer>();

            // Adds all the possible movements to a list
            possible.add(0);
            possible.add(1);
            possible.add(2);
            possible.add(3);

            // Removes directions that leave the grid or lead to a visited cell
            if ((current_position.y - 1 < 0) || visited[current_position.x][current_position.y - 1] == 1){
                // The cast selects List.remove(Object), so the direction value is removed and not
                // the element at that index.
                possible.remove((Integer) 3);
            }
            // Each bounds test comes before visited is indexed, and the short-circuit || keeps
            // visited from being read outside the grid.
            if ((current_position.x + 1 >= graphWidth) || visited[current_position.x + 1][current_position.y] == 1){
                possible.remove((Integer) 2);
            }
            if ((current_position.y + 1 >= graphHeight) || visited[current_position.x][current_position.y + 1] == 1){
                possible.remove((Integer) 1);
            }
            if ((current_position.x - 1 < 0) || visited[current_position.x - 1][current_position.y] == 1) {
                possible.remove((Integer) 0);
            }

            // A dead end: either the maze is done, because the walk is back at the start, or the
            // walk backtracks one cell.
            if (possible.isEmpty()) {
                if ((current_position.x == 0) && (current_position.y == 0)){
                    // Logs both wall grids, top grid line first.
                    for (int i=graphHeight;i>=0;i--) {
                        String line = " " + horizontal_walls[i][0];
                        for (int j=1;j<graphWidth;j++)
                            line += "," + horizontal_walls[i][j];
                        Log.v("Horizontal", line);
                    }
                    for (int i=graphHeight-1;i>=0;i--) {
                        String line = " " + vertical_walls[i][0];
                        for (int j=1;j<graphWidth+1;j++)
                            line += "," + vertical_walls[i][j];
                        Log.v("Vertical", line);
                    }
                    // finished all paths
                    float CELL_SIZE = (mWorldWidth - WALL_THICKNESS * (graphWidth + 1)) / graphWidth;
                    // CELL_SIZE splits the width left after graphWidth+1 bands, e.g. width 1080, 5
                    // columns, thickness 30 gives (1080-180)/5 = 180. HEIGHT_OFFSET is the height
                    // the maze leaves unused, e.g. 1920 - 6*180 - 7*30 = 630. It is added to every
                    // y, so the maze ends at mWorldHeight.
                    float HEIGHT_OFFSET = mWorldHeight - (graphHeight * CELL_SIZE) - (WALL_THICKNESS * (graphHeight + 1));

                    //Sets up target button
                    targetButton.position.x = ((graphWidth-1) * (WALL_THICKNESS + CELL_SIZE)) + (WALL_THICKNESS) + (CELL_SIZE/2);
                    // The target sits at the centre of cell (graphWidth-1, 0); with the numbers
                    // above, x = 4*210+30+90 = 960 and y = 30+90+630 = 750.
                    targetButton.position.y = WALL_THICKNESS + (CELL_SIZE/2) + HEIGHT_OFFSET;
                    // bounds.lowerLeft is a corner, so half the size is taken off the new centre
                    // to re-centre the bounds.
                    targetButton.bounds.lowerLeft.set(targetButton.position).sub(targetButton.bounds.width / 2, targetButton.bounds.height / 2);

                    //Sets up ball
                    ball.position.x = WALL_THICKNESS + (CELL_SIZE/2);
                    // The ball starts at the centre of cell (0, graphHeight-1), the corner
                    // opposite the target, e.g. x = 120 and y = 5*210+120+630 = 1800.
                    ball.position.y = (graphHeight - 1) * (WALL_THICKNESS + CELL_SIZE) + (WALL_THICKNESS) +  (CELL_SIZE/2) + HEIGHT_OFFSET;
                    // The previous position is set to the new start, so it no longer holds
                    // whatever the Ball had before it was moved.
                    ball.mLastPosition.x = ball.position.x;
                    ball.mLastPosition.y = ball.position.y;
                    ball.bounds.lowerLeft.set(ball.position).sub(ball.bounds.width / 2, ball.bounds.height / 2);

                    //Generates walls
                    float Epsilon = .0001f;

                    //Draws horizontal walls
                    for (int i=0;i<(graphHeight+1);i++) {
                        // Each grid line is scanned for runs of standing segments [ini, end), and
                        // each run becomes one wall, e.g. row [1,1,0,1,1] gives runs [0,2) and
                        // [3,5). A zero at ini just moves ini past it.
                        int ini = 0;
                        int end = 0;
                        // end reaches graphWidth only after the last run or gap, which ends the
                        // scan of this line.
                        while (end < graphWidth) {
                            end = ini;
                            while ((end < graphWidth) && (horizontal_walls[i][end] != 0)) {
                                end++;
                            }
                            if ((end-ini) == 0) {
                                ini = end + 1;
                            } else {
                                // -10 is for half a wall on each side (left/right)
                                float width = (end-ini) * CELL_SIZE + ((end-ini + 1) * WALL_THICKNESS) - (10);
                                // 2.5 is for the moving down by half a wall (top/bottom)
                                // 5 is for moving to the right by half a wall
                                float x = (width/2) + (ini * CELL_SIZE) + (ini * WALL_THICKNESS ) + 5;
                                // A run of n segments spans n*CELL_SIZE + (n+1)*WALL_THICKNESS,
                                // joints included; the strip is 10 shorter and centred. E.g. n=2
                                // at ini 0 with 180 and 30 gives width 440 and x 225, covering 5
                                // to 445 of the band 0 to 450. Orientation 3 is the strip 2.5
                                // below the band's upper edge.
                                float y = (i * WALL_THICKNESS) + (i * CELL_SIZE) + WALL_THICKNESS - 2.5f + HEIGHT_OFFSET;
                                Wall wall = new Wall(x,y,width,OBJECT_THICKNESS - Epsilon, 3);
                                walls.add(wall);

                                //Second smaller wall below the original wall
                                y = (i * WALL_THICKNESS) + (i * CELL_SIZE) + 2.5f + HEIGHT_OFFSET;
                                // Orientation 1 is the strip 2.5 above the band's lower edge,
                                // sharing the same x and width.
                                wall = new Wall(x,y,width,OBJECT_THICKNESS - Epsilon, 1);
                                walls.add(wall);

                                //Empty wall covering the full wall thickness
                                width = (end-ini) * CELL_SIZE + ((end-ini + 1) * WALL_THICKNESS);
                                y = (i * WALL_THICKNESS) + (i * CELL_SIZE) + (WALL_THICKNESS/2) + HEIGHT_OFFSET;
                                // A full-thickness rectangle for the whole run, centred on the
                                // band; it shares x with the strips but is 10 wider.
                                wall = new Wall(x,y,width,WALL_THICKNESS, -1);
                                empty_walls.add(wall);

                                // Skips the zero that ended the run.
                                ini = end + 1;
                            }
                        }
                    }

                    // draws vertical lines
                    for (int i=0;i<(graphWidth+1);i++) {
                        // The same run scan, now along each vertical grid line i, reading
                        // vertical_walls[row][i].
                        int ini = 0;
                        int end = 0;
                        while (end < graphHeight) {
                            end = ini;
                            while ((end < graphHeight) && (vertical_walls[end][i] != 0)) {
                                end++;
                            }
                            if ((end-ini) == 0) {
                                ini = end + 1;
                            } else {
                                // -10 is for half a wall on top and bottom
                                float height = (end-ini) * CELL_SIZE + ((end-ini + 1) * WALL_THICKNESS) - (10);
                                // 2.5 is for the moving down by half a wall
                                // 5 is for moving up by half a wall
                                float y = (height/2f) + (ini * CELL_SIZE) + (ini * WALL_THICKNESS ) + HEIGHT_OFFSET + 5;
                                // Vertical strips are height n*CELL_SIZE + (n+1)*WALL_THICKNESS -
                                // 10, centred and shifted by HEIGHT_OFFSET. Orientation 2 lies
                                // along the band's right edge and orientation 0, at x + 2.5, along
                                // its left edge.
                                float x = (i * WALL_THICKNESS) + (i * CELL_SIZE) + WALL_THICKNESS - 2.5f;
                                Wall wall = new Wall(x,y, OBJECT_THICKNESS - Epsilon, height, 2);
                                walls.add(wall);

                                //Second smaller wall right of the original wall
                                x = (i * WALL_THICKNESS) + (i * CELL_SIZE)  + 2.5f;
                                wall = new Wall(x,y, OBJECT_THICKNESS - Epsilon, height,0);
                                walls.add(wall);

                                //Empty wall covering the full wall thickness
                                height = (end-ini) * CELL_SIZE + ((end-ini + 1) * WALL_THICKNESS);
                                x = (i * WALL_THICKNESS) + (i * CELL_SIZE)  + (WALL_THICKNESS/2);
                                // A full-thickness rectangle covering the whole vertical run,
                                // centred on the band.
                                wall = new Wall(x,y, WALL_THICKNESS, height,-1);
                                empty_walls.add(wall);

                                ini = end + 1;
                            }
                        }
                    }
                    // intersection
                    for (int i = 0; i < walls.size(); i++) {
                        // Pairwise pass over every strip: where a horizontal and a vertical strip
                        // overlap at a joint, WALL_THICKNESS is cut from the horizontal strip's
                        // end nearest the other's centre, and from the vertical strip's end
                        // nearest the horizontal's y. A trim keeps the far end fixed, e.g. width
                        // 440 becomes 410 with the centre moved 15. wall is the same object as
                        // walls.get(i), so a trim changes the bounds used in later pairs.
                        Wall wall = walls.get(i);
                        for (int j = i + 1; j < walls.size(); j++) {
                            Wall otherWall = walls.get(j);
                            if (OverlapTester.overlapRectangles(wall.bounds,otherWall.bounds)) {
                                // Wall i is horizontal: the x ends of i are cut, and the y ends of
                                // j.
                                if ((wall.orientation == 3) || (wall.orientation == 1)){
                                    // j's centre lies within WALL_THICKNESS of i's right end. Only
                                    // width and centre change, because lowerLeft marks the left
                                    // end, which stays.
                                    if (otherWall.position.x > (wall.bounds.lowerLeft.x + wall.bounds.width - WALL_THICKNESS)){
                                        walls.get(i).position.x -= WALL_THICKNESS/2;
                                        walls.get(i).bounds.width -= WALL_THICKNESS;
                                    } else if (otherWall.position.x < (wall.bounds.lowerLeft.x + WALL_THICKNESS)){
                                        walls.get(i).bounds.lowerLeft.x += WALL_THICKNESS;
                                        walls.get(i).position.x += WALL_THICKNESS/2;
                                        walls.get(i).bounds.width -= WALL_THICKNESS;
                                    }
                                    // i's y lies within the bottom WALL_THICKNESS of j, so j loses
                                    // its bottom; otherwise, if i's y lies within j's top
                                    // WALL_THICKNESS, j loses its top.
                                    if ((otherWall.bounds.lowerLeft.y + WALL_THICKNESS) > wall.position.y){
                                        walls.get(j).bounds.lowerLeft.y += WALL_THICKNESS;
                                        walls.get(j).position.y += WALL_THICKNESS/2;
                                        walls.get(j).bounds.height -= WALL_THICKNESS;
                                    } else if ((otherWall.bounds.lowerLeft.y + otherWall.bounds.height - WALL_THICKNESS)< wall.position.y){
                                        walls.get(j).position.y -= WALL_THICKNESS/2;
                                        walls.get(j).bounds.height -= WALL_THICKNESS;
                                    }
                                } else if ((wall.orientation == 2) || (wall.orientation == 0)){
                                    if (wall.position.x > (otherWall.bounds.lowerLeft.x + otherWall.bounds.width - WALL_THICKNESS)){
                                        walls.get(j).position.x -= WALL_THICKNESS/2;
                                        walls.get(j).bounds.width -= WALL_THICKNESS;
                                    } else if (wall.position.x < (otherWall.bounds.lowerLeft.x + WALL_THICKNESS)){
                                        walls.get(j).bounds.lowerLeft.x += WALL_THICKNESS;
                                        walls.get(j).position.x += WALL_THICKNESS/2;
                                        walls.get(j).bounds.width -= WALL_THICKNESS;
                                    }
                                    if ((wall.bounds.lowerLeft.y + WALL_THICKNESS)> otherWall.position.y){
                                        walls.get(i).bounds.lowerLeft.y += WALL_THICKNESS;
                                        walls.get(i).position.y += WALL_THICKNESS/2;
                                        walls.get(i).bounds.height -= WALL_THICKNESS;
                                    } else if ((wall.bounds.lowerLeft.y + wall.bounds.height - WALL_THICKNESS) < otherWall.position.y){
                                        walls.get(i).position.y -= WALL_THICKNESS/2;
                                        walls.get(i).bounds.height -= WALL_THICKNESS;
                                    }
                                }
                            }
                        }
                    }

                    //Draws wall tips in gaps in wall
                    for (int i=1;i<graphHeight;i++) {
                        // Tips cap a free wall end at an interior joint (line i, column j) where
                        // exactly one of four segments stands: the left horizontal [i][j-1], the
                        // right horizontal [i][j], the lower vertical [i-1][j] or the upper
                        // vertical [i][j]. Each cap is a strip WALL_THICKNESS - 10 long, e.g. 20,
                        // across the joint.
                        for (int j=1;j<graphWidth;j++) {
                            // bottom tips
                            if ((horizontal_walls[i][j-1]==0) && (horizontal_walls[i][j]==0) && (vertical_walls[i-1][j]==1) && (vertical_walls[i][j]==0)) {
                                // Only the lower vertical stands: the cap lies on the joint's
                                // upper edge with orientation 3, at y =
                                // i*(WALL_THICKNESS+CELL_SIZE) + WALL_THICKNESS - 2.5.
                                float x = (j * WALL_THICKNESS) + (j * CELL_SIZE) + (WALL_THICKNESS/2);
                                float y = (i+1) * WALL_THICKNESS + i * CELL_SIZE - 2.5f + HEIGHT_OFFSET;
                                float width = WALL_THICKNESS - 10;
                                Wall wall = new Wall(x,y,width,OBJECT_THICKNESS -Epsilon, 3);
                                walls.add(wall);
                                // Writes the tip position and the new walls count to standard
                                // output.
                                System.out.println("Bottom Tip " + x + "," + y + " " + walls.size());
                            }
                            // top tips
                            if ((horizontal_walls[i][j-1]==0) && (horizontal_walls[i][j]==0) && (vertical_walls[i-1][j]==0) && (vertical_walls[i][j]==1)) {
                                // Only the upper vertical stands: the cap lies on the joint's
                                // lower edge with orientation 1.
                                float x = (j * WALL_THICKNESS) + (j * CELL_SIZE) + (WALL_THICKNESS/2);
                                float y = i* WALL_THICKNESS + i * CELL_SIZE + 2.5f + HEIGHT_OFFSET;
                                float width = WALL_THICKNESS - 10;
                                Wall wall = new Wall(x,y,width,OBJECT_THICKNESS -Epsilon, 1);
                                walls.add(wall);
                                System.out.println("Top Tip " + x + "," + y + " " + walls.size());
                            }
                            // right tips
                            if ((horizontal_walls[i][j-1]==0) && (horizontal_walls[i][j]==1) && (vertical_walls[i-1][j]==0) && (vertical_walls[i][j]==0)) {
                                // Only the right horizontal stands: a vertical cap on the joint's
                                // left edge with orientation 0.
                                float x = (j * WALL_THICKNESS) + (j * CELL_SIZE) + 2.5f;
                                float y = i* WALL_THICKNESS + i * CELL_SIZE + (WALL_THICKNESS/2) + HEIGHT_OFFSET;
                                float height = WALL_THICKNESS - 10;
                                Wall wall = new Wall(x,y,OBJECT_THICKNESS -Epsilon, height, 0);
                                walls.add(wall);
                                System.out.println("Right Tip");
                            }
                            // left tips
                            if ((horizontal_walls[i][j-1]==1) && (horizontal_walls[i][j]==0) && (vertical_walls[i-1][j]==0) && (vertical_walls[i][j]==0)) {
                                // Only the left horizontal stands: a vertical cap on the joint's
                                // right edge with orientation 2.
                                float x = ((j+1) * WALL_THICKNESS) + (j * CELL_SIZE) - 2.5f;
                                float y = i* WALL_THICKNESS + i * CELL_SIZE + (WALL_THICKNESS/2) + HEIGHT_OFFSET;
                                float height = WALL_THICKNESS - 10;
                                Wall wall = new Wall(x,y,OBJECT_THICKNESS -Epsilon, height,2);
                                walls.add(wall);
                                System.out.println("Left Tip");
                            }
                        }
                    }
                    break Loop;
                }

                // Backtracks: pops the dead-end cell and decodes the new top, e.g. 13 with width 5
                // gives x 3, y 2. The start cell is never popped, since a dead end there ends the
                // loop above.
                path.remove(path.size() - 1);
                int position = path.get(path.size() - 1);
                int pos_x = position % graphWidth;
                int pos_y = (position - pos_x) / graphWidth;

                current_position.x = pos_x;
                current_position.y = pos_y;
            } else {
                // randomly choose a possible direction
                Random random = new Random();
                // Each remaining direction is equally likely.
                int nextIndex = random.nextInt(possible.size());
                Point next_position = new Point(current_position.x, current_position.y);

                // set the wall to false in the direction and set new position
                switch(possible.get(nextIndex)){
                    // Carving opens the segment between the two cells: west and east clear the
                    // vertical segment west of the larger x, and north and south the horizontal
                    // segment south of the larger y.
                    case 0: // west
                        next_position.x -= 1;
                        vertical_walls[current_position.y][current_position.x] = 0;
                        break;
                    case 1: // north
                        next_position.y += 1;
                        horizontal_walls[next_position.y][next_position.x] = 0;
                        break;
                    case 2: // east
                        next_position.x += 1;
                        vertical_walls[next_position.y][next_position.x] = 0;
                        break;
                    case 3: // south
                        next_position.y -= 1;
                        horizontal_walls[current_position.y][current_position.x] = 0;
                        break;
                }
                // move to the new position and set it to visited
                current_position = new Point(next_position.x, next_position.y);
                // The new cell is marked and pushed, so it is explored next, and backtracking
                // later returns through it.
                visited[current_position.x][current_position.y] = 1;

                // add the new position to the path stack
                path.add(current_position.x + (current_position.y * graphWidth));
            }
        }
    }

    public void setPaused() {
        state = GAME_STATE_PAUSED;
    }

    public boolean isPaused() {
        return state == GAME_STATE_PAUSED;
    }

    public boolean isRunning() {
        return state == GAME_STATE_RUNNING;
    }

    /**
     * The ball moves before the target test, so the overlap check uses this frame's position.
     */
    public void update(float deltaTime, Vector2 acceleration) {
        updateBall(deltaTime, acceleration);
        checkBallButtonCollision();
    }

    //Updates location of ball
    private void updateBall(float deltaTime, Vector2 acceleration) {
        // Velocity gains acceleration scaled by 0.2, e.g. 9.8 over 0.016 s adds about 0.031. The
        // raw acceleration is also stored on the ball before it moves against walls.
        ball.velocity.x += acceleration.x * deltaTime * 0.2f;
        ball.velocity.y += acceleration.y * deltaTime * 0.2f;
        ball.accel.x = acceleration.x;
        ball.accel.y = acceleration.y;
        ball.update(deltaTime, walls);
    }

    //Checks if ball has reached button
    public void checkBallButtonCollision() {
        // Fires only while ball.state is 0. On overlap the ball is sent toward the target's centre
        // and the target's state becomes 1.
        if (OverlapTester.overlapRectangles(ball.bounds, targetButton.bounds) && (ball.state == 0)) {
            ball.startApproachingTarget(targetButton.position);
            targetButton.state = 1;
        }
    }
}
