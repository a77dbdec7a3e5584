/*
 * Runs a falling-tile puzzle on an 8 by 6 grid: the player picks a tile and pushes it sideways
 * into an empty cell, tiles drop into gaps, and equal neighbours vanish until no tile from 1 to 14
 * remains. runGame owns the loop and calls one handler per pass according to state, while
 * keyPressed, on the event thread, only changes state, the cursor cell and paused for the loop to
 * pick up. grid holds the model and drawBoard copies it into boardLayer, while movingLayer draws
 * tiles in flight. The constructor must run first, since it builds the layers every handler
 * paints.
 */
package WelteVia;

import com.siemens.mp.color_game.GameCanvas;
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.color_game.Sprite;
import com.siemens.mp.color_game.TiledLayer;
import com.siemens.mp.game.Sound;
import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ShiftGameCanvas extends GameCanvas {
    Sprite cursor = null;
    /**
     * Two sprites show the level number and three show the move count, one decimal digit per
     * sprite; see setDigits.
     */
    Sprite[] digitsLevel = new Sprite[2], digitsMoves = new Sprite[3];

    Image frameImage = null,
          tileImage = null,
          cursorImage = null,
          digitImage = null;

    LayerManager layers = null;
    TiledLayer boardLayer = null, movingLayer = null;

    /**
     * Indexed grid[column][row]: 0 is empty, 1 to 14 are tiles that can be selected, fall and
     * match, and 15 or more never move; animated-tile indices are written in only while an
     * animation runs.
     */
    int[][] grid;

    /**
     * Animated tiles of boardLayer: the two pulse tiles mark the empty cells beside a selected
     * tile, and flashTile marks the cells about to be cleared.
     */
    int leftPulseTile, rightPulseTile;
    int flashTile;

    int col = 0, row = 0;
    boolean cursorVisible = true;
    int animFrame = 0;

    long lastFrameTime = 0;
    int prevX = 0, prevY = 0;

    /**
     * Written by both the game loop and keyPressed; the waiting loops in idleLoop and handleSelect
     * test it on every frame, so a key press ends them within one frame.
     */
    int state = STATE_IDLE;
    boolean paused;

    /**
     * A move passes through SELECT, SELECTED, MOVE_LEFT or MOVE_RIGHT, then DROP_BEGIN and MATCH
     * in turn until the board is stable, then CHECK_LEVEL, which leads to IDLE, back to SELECTED,
     * or to LEVEL_COMPLETE and NEXT_LEVEL. DESELECT and RESTART_LEVEL return to IDLE, and EXIT
     * ends runGame.
     */
    static final int STATE_EXIT = 0, STATE_IDLE = 1, STATE_SELECTED = 2,
                     STATE_SELECT = 3, STATE_DESELECT = 4,
                     STATE_MOVE_LEFT = 5, STATE_MOVE_RIGHT = 6,
                     STATE_DROP_BEGIN = 7, STATE_MATCH = 8, 
                     STATE_CHECK_LEVEL = 9, STATE_LEVEL_COMPLETE = 10,
                     STATE_RESTART_LEVEL = 11, STATE_NEXT_LEVEL = 12,
                     STATE_GAME_COMPLETE = 13;

    /**
     * Counts from 0; the display shows level + 1.
     */
    public int level = 0;
    int moves = 0;
    boolean cascading = false;
    /**
     * Direction (-1 or 1) and value of the last pushed tile, kept so checkLevelState can leave
     * that tile selected when it can be pushed further.
     */
    int moveDir, movingTile;

    public ShiftGameCanvas() {
        super(false);

        try {
            setCommandListener(WelteVia.instance);

            grid = new int[8][6];

            cursorImage = WelteVia.readResourceImage(2304, 24240, 24, 96);// cursor
            digitImage = WelteVia.readResourceImage(640, 26544, 8, 80);// digits
            tileImage = WelteVia.readResourceImage(2500, 27184, 10, 250);// tiles
            frameImage = WelteVia.readResourceImage(8080, 29684, 101, 80);// border

            // game layer
            layers = new LayerManager();
            // cursor
            cursor = new Sprite(cursorImage, 24, 24);
            cursor.setPosition(0, -4);
            layers.append(cursor);
            // moving tile
            movingLayer = new TiledLayer(8, 6, tileImage, 10, 10);
            movingLayer.setPosition(10, 3);
            movingLayer.fillCells(0, 0, 8, 6, 0);
            layers.append(movingLayer);
            // board layer
            boardLayer = new TiledLayer(8, 6, tileImage, 10, 10);
            boardLayer.setPosition(10, 3);
            // Until runGame loads a level, the moving layer is empty and every board cell shows
            // tile 2.
            boardLayer.fillCells(0, 0, 8, 6, 2);
            layers.append(boardLayer);
            // level digits
            createDigits(digitsLevel, 2, 33, 70);
            // number of moves digits
            createDigits(digitsMoves, 3, 72, 70);
            // border overlay
            layers.append(new Sprite(frameImage));

            // Sets prevX and prevY to cell (0, 0) at pixel (10, 3), so the first gliding update
            // does not start from the screen origin.
            updateCursor(true);

            // animated tiles
            leftPulseTile = boardLayer.createAnimatedTile(0);
            rightPulseTile = boardLayer.createAnimatedTile(0);
            flashTile = boardLayer.createAnimatedTile(0);
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on the event thread and only sets fields that runGame reads; in states other than IDLE,
     * SELECTED and LEVEL_COMPLETE every key except -4 is ignored.
     */
    protected void keyPressed(int keyCode) {
        try {
            switch (state) {
                case STATE_IDLE:
                // move cursor; negative codes are the joystick keys
                    switch (keyCode) {
                        // Each step is clamped to columns 0 to 7 and rows 0 to 5, so a diagonal
                        // key at an edge still moves along the free axis.
                        case KEY_NUM4: case -61:
                            if (col > 0) col--;
                            break;
                        case KEY_NUM6: case -62:
                            if (col < 7) col++;
                            break;
                        case KEY_NUM2: case -59:
                            if (row > 0) row--;
                            break;
                        case KEY_NUM8: case -60:
                            if (row < 5) row++;
                            break;
                        // diagonal moves
                        case KEY_NUM1:
                            if (col > 0) col--;
                            if (row > 0) row--;
                            break;
                        case KEY_NUM3:
                            if (row > 0) row--;
                            if (col < 7) col++;
                            break;
                        case KEY_NUM7:
                            if (row < 5) row++;
                            if (col > 0) col--;
                            break;
                        case KEY_NUM9:
                            if (col < 7) col++;
                            if (row < 5) row++;
                            break;
                        case KEY_NUM5: case -1:
                            state = STATE_SELECT;
                            break;
                    }
                    break;

                case STATE_SELECTED:
                // move object
                    switch (keyCode) {
                        case KEY_NUM4: case -61:
                            state = STATE_MOVE_LEFT; break;
                        case KEY_NUM6: case -62:
                            state = STATE_MOVE_RIGHT;  break;
                        case KEY_NUM5: case -1:
                            state = STATE_DESELECT; break;
                        default:
                            break;
                    }
                    break;

                case STATE_LEVEL_COMPLETE:
                    state = STATE_NEXT_LEVEL;
                    break;
            }

            // Key code -4 asks for the pause menu in any state; the waiting loops and both sleep
            // methods end early once paused is set.
            if (keyCode == -4) paused = true;
        }
        catch (Exception ex) {
        }
    }

    /**
     * A held key repeats the press, so the cursor keeps stepping while it is down.
     */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Resets the per-game flags, loads the level and draws the first frame before the canvas is
     * shown, then loops until state is EXIT. Each pass first serves a pending pause, then runs one
     * handler, then refreshes the digit sprites so the counters follow any change made in that
     * pass.
     */
    public void runGame() throws InterruptedException  {
        try {
            System.gc();
            paused = false;

            WelteVia.selectedCommand = null;
            setCommandListener(WelteVia.instance);

            // start from idle mode
            state = STATE_IDLE;

            loadLevel(level);

            setDigits(digitsLevel, 2, level + 1);

            cursorVisible = true;

            updateCursor(true);

            drawBoard();
            layers.paint(getGraphics(), 0, 0);
            flushGraphics();
            WelteVia.display.setCurrent(this);

            moveDir = 0;
            movingTile = 0;

            WelteVia.playMelody(1);

            while (state != STATE_EXIT) {
                if (paused) {
                    // Result 0 resumes, 1 reloads the level through RESTART_LEVEL, 2 opens the
                    // settings and saves them, 3 ends the loop, and any other result resumes.
                    // selectedCommand is cleared afterwards so the idle and selection loops do not
                    // stop at once on a leftover command.
                    switch (WelteVia.showListMenu(null, 0, "Pokračovat", "Restart úrovně", "Nastavení", "Konec", null, null)) {
                        case 0:
                            WelteVia.display.setCurrent(this);
                            break;
                        case 1:
                            state = STATE_RESTART_LEVEL;
                            WelteVia.display.setCurrent(WelteVia.loadingForm);
                            break;
                        case 2:
                            WelteVia.showSettings();
                            WelteVia.saveSettings();
                            WelteVia.display.setCurrent(this);
                            break;
                        case 3:
                            WelteVia.display.setCurrent(WelteVia.loadingForm);
                            state = STATE_EXIT;
                            break;
                        default:
                            WelteVia.display.setCurrent(this);
                            break;
                    }
                    WelteVia.selectedCommand = null;
                    paused = false;
                }

                // Animating handlers block inside this call and set the next state before
                // returning, so one pass can cover a whole slide, fall or flash.
                switch (state) {
                    case STATE_IDLE:
                        idleLoop();
                        break;

                    case STATE_SELECTED:
                        handleSelect();
                        break;

                    case STATE_SELECT:
                        cursorVisible = false;
                        updateCursor(true);
                        state = STATE_SELECTED;
                        break;

                    case STATE_DESELECT:
                        cursorVisible = true;
                        state = STATE_IDLE;
                        break;

                    case STATE_MOVE_LEFT:
                        moveTile(-1);
                        break;

                    case STATE_MOVE_RIGHT:
                        moveTile(1);
                        break;

                    case STATE_DROP_BEGIN:
                        dropTiles();
                        break;

                    case STATE_MATCH:
                        clearMatches();
                        break;

                    case STATE_CHECK_LEVEL:
                        checkLevelState();
                        break;

                    case STATE_LEVEL_COMPLETE:
                        // vzkaz - další úroveň
                        showLevelComplete();
                        break;

                    case STATE_RESTART_LEVEL:
                        WelteVia.selectedCommand = null;
                        loadLevel(level);
                        drawBoard();
                        cursorVisible = true;
                        updateCursor(true);
                        WelteVia.display.setCurrent(this);
                        state = STATE_IDLE;
                        break;

                    case STATE_NEXT_LEVEL:
                        // Levels run from 0 to 15; after the sixteenth the game ends instead of
                        // loading another.
                        if (level < 15) {
                            level++;
                            // WelteVia.level holds the highest level reached, and it is saved only
                            // when that rises.
                            if (level > WelteVia.level) {
                                WelteVia.level = (byte)level;
                                WelteVia.saveSettings();
                            }
                            loadLevel(level);
                            drawBoard();
                            cursorVisible = true;
                            state = STATE_IDLE;
                        } else {
                            state = STATE_GAME_COMPLETE;
                        }
                        break;

                    case STATE_GAME_COMPLETE:
                        try {
                            ImageScreen congrats = new ImageScreen(2);
                            WelteVia.playMelody(2);
                            congrats.waitKeyOrTimeout(0);
                            congrats = null;
                        } catch (Exception ex) {
                        }
                        state = STATE_EXIT;
                        break;
                }

                setDigits(digitsLevel, 2, level + 1);
                setDigits(digitsMoves, 3, moves);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Copies one level into grid, byte y * 8 + x going to grid[x][y], and resets the move counter.
     * Levels lie 48 bytes apart from a fixed base, so level 2 starts 96 bytes after level 0.
     */
    void loadLevel(int index) {
        try {
            byte[] levelData = WelteVia.readResourceBytes(49, 16160 + 48 * index + 8080 + 2304 + 640 + 2500 + 8080);

            for (int y = 0; y < 6; y++)
                for (int x = 0; x < 8; x++)
                    grid[x][y] = levelData[y * 8 + x];

            moves = 0;
        } catch (Exception ex) {
        }
    }

    /**
     * Places n digit sprites 6 pixels apart from (x, y) and appends them to the layer manager, so
     * the 8-pixel frames overlap by 2 pixels.
     */
    void createDigits(Sprite[] digits, int n, int x, int y) {
        for (int i = 0; i < n; i++) {
            digits[i] = new Sprite(digitImage, 8, 8);
            digits[i].setPosition(x, y);
            layers.append(digits[i]);
            x += 6;
        }
    }

    /**
     * Fills the sprites right to left with the lowest decimal digit first: with n = 2 and num = 7
     * the frames become 0 and 7. Digits that do not fit are dropped, so 1234 on three sprites
     * shows 234, and any negative number shows as all nines.
     */
    void setDigits(Sprite[] digits, int n, int num) {
        if (num < 0) num = 999;
        for (int i = n - 1; i >= 0; i--) {
            digits[i].setFrame(num % 10);
            num /= 10;
        }
    }

    /**
     * Cycles the cursor frame through 0 to 3 on each call and moves the sprite towards the cursor
     * cell, whose top-left pixel (10 * col + 10, 10 * row + 3) matches the board layer's position.
     * With ignoreFrameTiming the sprite jumps there; otherwise it covers half the remaining
     * distance per call.
     */
    void updateCursor(boolean ignoreFrameTiming) {
        animFrame++;
        if (animFrame > 3) animFrame = 0;

        int x = 10 * col + 10, y = 10 * row + 3;

        if (ignoreFrameTiming) {
            cursor.setPosition(x - 5, y - 5);
        } else {
            // Halving rounds towards the target so the cursor always arrives: from 10 to 40 it
            // goes 25, 33, 37, 39, 40, and from 40 to 10 it goes 25, 17, 13, 11, 10. When x equals
            // prevX, (2x + 1) / 2 stays at x.
            if (x < prevX)
                x = (x + prevX) / 2;
            else
                x = (x + prevX + 1) / 2;

            if (y < prevY)
                y = (y + prevY) / 2;
            else
                y = (y + prevY + 1) / 2;
            cursor.setPosition(x - 5, y - 5);
        }

        prevX = x;
        prevY = y;

        cursor.setVisible(cursorVisible);
        cursor.setFrame(animFrame);
    }

    void drawBoard() {
        for (int y = 0; y < 6; y++)
            for (int x = 0; x < 8; x++)
                boardLayer.setCell(x, y, grid[x][y]);
    }

    /**
     * Busy-waits, yielding, until 80 ms have passed since the previous frame ended, about 12
     * frames per second; a set paused flag ends the wait early. lastFrameTime is shared with
     * sleepShortFrame, so the two keep one frame clock.
     */
    void sleepFrame() {
        long t;

        do {
            t = System.currentTimeMillis();
            Thread.yield();
        } while (lastFrameTime + 80L > t && !paused);
        lastFrameTime = t;
    }

    /**
     * Same wait with a 40 ms frame, used for falls and flashes.
     */
    void sleepShortFrame() {
        long t;

        do {
            t = System.currentTimeMillis();
            Thread.yield();
        } while (lastFrameTime + 40L > t && !paused);
        lastFrameTime = t;
    }

    /**
     * Animates the cursor until a key changes state, a command arrives or a pause is requested;
     * the next handler reads col and row as left here.
     */
    void idleLoop() {
        while (state == STATE_IDLE && WelteVia.selectedCommand == null && !paused) {
            updateCursor(false);
            layers.paint(getGraphics(), 0, 0);
            flushGraphics();
            sleepFrame();
        }
    }

    /**
     * A tile from 1 to 14 can be selected only if a horizontal neighbour is empty, and the board
     * edge counts as the blocking value 15: at col 0 the tile is movable only if grid[1][row] is
     * 0. While waiting for a direction, the empty neighbours hold the pulse tiles; they are set
     * back to 0 before returning, so grid holds no animated tile when the move starts.
     */
    void handleSelect() {
        int leftTile = 15, rightTile = 15;
        int phase = 0;

        int tile = grid[col][row];

        if (tile != 0 && tile < 15) {
            if (col > 0) leftTile = grid[col - 1][row];
            if (col < 7) rightTile = grid[col + 1][row];

            if (leftTile != 0 && rightTile != 0) {
                state = STATE_DESELECT;
                return;
            } else {
                if (leftTile == 0) grid[col - 1][row] = leftPulseTile;
                if (rightTile == 0) grid[col + 1][row] = rightPulseTile;

                drawBoard();

                while (state == STATE_SELECTED && WelteVia.selectedCommand == null && !paused) {
                    if (++phase > 7) phase = 0;

                    // phase runs 1 to 7 and then 0, and phase / 2 holds each of four frames for
                    // two ticks: the left pulse shows frames 16 to 19 and the right one 11 to 14.
                    boardLayer.setAnimatedTile(leftPulseTile, 16 + phase / 2);
                    boardLayer.setAnimatedTile(rightPulseTile, 11 + phase / 2);
                    layers.paint(getGraphics(), 0, 0);
                    flushGraphics();
                    sleepFrame();
                }

                if (leftTile == 0) grid[col - 1][row] = 0;
                if (rightTile == 0) grid[col + 1][row] = 0;

                drawBoard();
                return;
            }
        }  else {
            state = STATE_DESELECT;
        }
    }

    /**
     * Pushes the selected tile one cell in direction dx (-1 or 1) if that cell is on the board and
     * holds 0 or less; otherwise the selection is dropped. The tile is lifted into movingLayer at
     * its old cell, slid 0 to 8 pixels in 2-pixel steps, then written into grid at the new cell.
     * The cursor follows the tile, each cell pushed counts as one move, and DROP_BEGIN then fills
     * the gaps.
     */
    void moveTile(int dx) {
        int tile = grid[col][row];

        movingLayer.setPosition(10, 3);

        if (dx < 0) {
            if (col > 0 && grid[col - 1][row] <= 0) {}
            else {
                state = STATE_DESELECT;
                return;
            }
        } else {
            if (col < 7 && grid[col + 1][row] <= 0) {}
            else
            {
                state = STATE_DESELECT;
                return;
            }
        }

        // grid is cleared first so drawBoard leaves the old cell empty while movingLayer draws the
        // tile in flight.
        movingLayer.setCell(col, row, tile);
        grid[col][row] = 0;
        drawBoard();

        moves++;

        for (int x = 0; x < 10; x += 2) {
            movingLayer.setPosition(10 + x * dx, 3);
            layers.paint(getGraphics(), 0, 0);
            flushGraphics();
            sleepFrame();
        }

        movingLayer.setCell(col, row, 0);
        col += dx;
        grid[col][row] = tile;
        drawBoard();
        updateCursor(true);

        // Read by checkLevelState to decide whether the tile stays selected.
        moveDir = dx;
        movingTile = tile;

        try {
            // move sound
            if (WelteVia.soundEnabled) Sound.playTone(2000, 10);
        } catch (Exception ex) {
        }

        state = STATE_DROP_BEGIN;
    }

    /**
     * Lets every tile with a gap below fall one row per pass until none can fall, then moves on to
     * MATCH. cascading records whether anything fell, for the closing sound in clearMatches.
     */
    void dropTiles() {
        int numTilesMoved = 0;

        movingLayer.setPosition(10, 3);
        cascading = false;

        while (true) {
            numTilesMoved = 0;
            // Scanning from row 4 up to row 0 lets a whole stack fall in one pass: with rows 3 and
            // 4 filled and row 5 empty, row 4 is lifted first, which empties grid[x][4], so row 3
            // is lifted too. Row 5 has nothing below it and is skipped.
            for (int y = 4; y >= 0; y--)
                for (int x = 0; x < 8; x++)
                    if (grid[x][y] > 0 && grid[x][y] < 15 && grid[x][y + 1] == 0) {
                        movingLayer.setCell(x, y, grid[x][y]);
                        grid[x][y] = 0;
                        numTilesMoved++;
                    }
            drawBoard();

            if (numTilesMoved > 0) {
                cascading = true;
                // The lifted tiles are drawn 0 to 8 pixels lower in 2-pixel steps, then written
                // back one row down in grid and removed from movingLayer.
                for (int i = 0; i < 10; i += 2) {
                    movingLayer.setPosition(10, 3 + i);
                    layers.paint(getGraphics(), 0, 0);
                    flushGraphics();
                    sleepShortFrame();
                }

                for (int y = 0; y < 5; y++)
                    for (int x = 0; x < 8; x++) {
                        int tile = movingLayer.getCell(x, y);
                        if (tile != 0) {
                            movingLayer.setCell(x, y, 0);
                            grid[x][y + 1] = tile;
                        }
                    }
            } else
                break;
        }

        state = STATE_MATCH;
    }

    /**
     * Finds equal horizontal or vertical neighbours among tiles 1 to 14, flashes and clears them
     * and returns to DROP_BEGIN; with no pair it goes to CHECK_LEVEL, so drops and matches
     * alternate until the board is stable.
     */
    void clearMatches() {
        int below, right, x, y;
        int[][] marked = new int[8][6];
        int matches = 0;

        for (y = 0; y < 6; y++)
            for (x = 0;x < 8; x++)
                marked[x][y] = 0;

        for (y = 0; y < 6; y++)
            for (x = 0; x < 8; x++) {
                below = right = -1;

                int tile = grid[x][y];

                if (x < 7) right = grid[x + 1][y];
                if (y < 5) below = grid[x][y + 1];

                if (tile > 0 && tile < 15) {
                    // Pairs overlap, so runs of any length are caught: three equal tiles in
                    // columns 0 to 2 mark columns 0 and 1, then 1 and 2, counting two matches.
                    // right and below stay -1 past the edge, so nothing matches outside the board.
                    if (tile == right) {
                        marked[x][y] = flashTile;
                        marked[x + 1][y] = flashTile;
                        matches++;
                    }

                    if (tile == below) {
                        marked[x][y] = flashTile;
                        marked[x][y + 1] = flashTile;
                        matches++;
                    }
                }
            }

        // Marked cells briefly hold flashTile in grid so drawBoard shows them flashing through
        // frames 20 to 24; afterwards they become 0, leaving gaps for the next drop.
        if (matches > 0) {
            for (y = 0; y < 6; y++)
                for (x = 0; x < 8; x++) {
                    int tile = marked[x][y];
                    if (tile != 0) grid[x][y] = tile;
                }
            drawBoard();

            try {
                if (WelteVia.vibrationEnabled) Vibrator.triggerVibrator(100);
                if (WelteVia.soundEnabled) Sound.playTone(400, 50);
            } catch (Exception ex) {
            }

            for (int i = 0; i < 5; i++) {
                boardLayer.setAnimatedTile(flashTile, 20 + i);
                layers.paint(getGraphics(), 0, 0);
                flushGraphics();
                sleepShortFrame();
            }

            boardLayer.setAnimatedTile(flashTile, 0);
            layers.paint(getGraphics(), 0, 0);
            flushGraphics();
            sleepShortFrame();

            for (y = 0; y < 6; y++)
                for (x = 0; x < 8; x++)
                    if (marked[x][y] != 0) grid[x][y] = 0;

            drawBoard();
            state = STATE_DROP_BEGIN;
        } else {
            // This tone sounds only when something fell during the move.
            try {
                if (cascading && WelteVia.soundEnabled) Sound.playTone(500, 30);
            } catch (Exception ex) {
            }

            state = STATE_CHECK_LEVEL;
        }
    }

    /**
     * Ends the level once no tile from 1 to 14 remains. Otherwise, if the pushed tile still sits
     * under the cursor and the next cell in its direction is empty, it stays selected so it can be
     * pushed again; in every other case the cursor comes back.
     */
    void checkLevelState() {
        int count = 0;
        for (int y = 0; y < 6; y++)
            for (int x = 0; x < 8; x++) {
                int tile = grid[x][y];
                if (tile > 0 && tile < 15) count++;
            }

        if (count > 0) {
            if (movingTile > 0 && grid[col][row] == movingTile) {
                if (moveDir > 0 && col < 7 && grid[col + 1][row] == 0) {
                    cursorVisible = false;
                    updateCursor(true);
                    state = STATE_SELECTED;
                    return;
                }
                if (moveDir < 0 && col > 0 && grid[col - 1][row] == 0) {
                    cursorVisible = false;
                    updateCursor(true);
                    state = STATE_SELECTED;
                    return;
                }
            }

            cursorVisible = true;
            state = STATE_IDLE;
        } else {
            state = STATE_LEVEL_COMPLETE;
        }
    }

    /**
     * Draws the board with a boxed message centred on screen, plays a melody and waits up to 22
     * frames, about 1.8 seconds, or until a key press sets NEXT_LEVEL; either way NEXT_LEVEL
     * follows.
     */
    void showLevelComplete() {
        Graphics g = getGraphics();
        int x, y, w, h;

        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        String s = "Úroveň splněna";

        w = font.stringWidth(s);
        h = font.getHeight();
        x = (getWidth() - w) / 2;
        // Taking 8 off before halving places the text 4 pixels above the true centre.
        y = (getHeight() - h - 8) / 2;

        layers.paint(g, 0, 0);
        g.setColor(0xFFFFFF);
        g.fillRect(x - 2, y - 3, w + 4, h + 4);
        g.setColor(0x000000);
        g.drawRect(x - 2, y - 3, w + 4, h + 4);
        g.setFont(font);
        g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);

        flushGraphics();
        WelteVia.playMelody(1);

        for (int i = 0; i < 22 && state == STATE_LEVEL_COMPLETE; i++)
            sleepFrame();

        state = STATE_NEXT_LEVEL;
    }
}
