/*
 * Plays the game through the real MIDlet started by Phone, pressing keys on the canvas and
 * checking its grid, state and move count. The tests run in name order and share the one canvas
 * that test1 obtains through Continue, so test1 must stay first. The helpers move the cursor with
 * keys 2, 4, 6 and 8, pick up or drop with 5, and after each key wait until the canvas is ready
 * again. Boards are drawn as strings and written straight into the grid.
 */
package WelteVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game, played in one started MIDlet whose game canvas is built once, by Continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * Set by test1; every later test uses it and relies on the canvas being reused.
     */
    static ShiftGameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    static boolean waiting() {
        int c = game.col, r = game.row;
        // When idle, the game counts as ready only while cursorVisible is set.
        if (game.state == ShiftGameCanvas.STATE_IDLE) return game.cursorVisible;
        // A picked-up block shows the pulsing marks beside it.
        return game.state == ShiftGameCanvas.STATE_SELECTED
                && (c > 0 && game.grid[c - 1][r] < 0 || c < 7 && game.grid[c + 1][r] < 0);
    }

    /** Presses a key and waits until the game waits for the next one. */
    static void press(int key) throws InterruptedException {
        game.keyPressed(key);
        // Polls at most 400 times with 25 ms between tries, about 10 s, then returns even if the
        // game never settled.
        for (int i = 0; i < 400 && !waiting(); i++) Thread.sleep(25);
    }

    static void pickUp(int x, int y) throws InterruptedException {
        // A block still held is put down first, so the keys that follow move the cursor rather
        // than the block.
        if (game.state == ShiftGameCanvas.STATE_SELECTED) press(Canvas.KEY_NUM5);
        while (game.col != x) press(game.col < x ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
        while (game.row != y) press(game.row < y ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM5);
    }

    static void push(int x, int y, int dx) throws InterruptedException {
        pickUp(x, y);
        press(dx < 0 ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6);
    }

    static void play(int level) throws Exception {
        Phone.select(Phone.menu(), 1);
        Phone.select(Phone.await(LevelChooser.class), level);
        Phone.await(ShiftGameCanvas.class);
    }

    static List pause(int choice) throws InterruptedException {
        Displayable before = Phone.current();
        game.keyPressed(-4);
        List menu = Phone.await(List.class, before);
        // The pause list has four items; the tests use 1 to restart the level, 2 to open settings
        // and 3 to return to the title screen.
        assertEquals(4, menu.size());
        Phone.select(menu, choice);
        return menu;
    }

    /** Rows top down: '#' wall, '.' empty, a digit a block. */
    static void board(String... rows) {
        for (int y = 0; y < 6; y++)
            for (int x = 0; x < 8; x++) {
                char c = rows[y].charAt(x);
                // 15 marks a wall and 0 an empty cell; a digit becomes a block of that number.
                game.grid[x][y] = c == '#' ? 15 : c == '.' ? 0 : c - '0';
            }
    }

    @Test
    public void test1ContinueOpensHighestLevelReached() throws Exception {
        WelteVia.level = 2;
        Phone.select(Phone.menu(), 0);
        game = Phone.await(ShiftGameCanvas.class);
        assertEquals(2, game.level);
        pause(3);
        Phone.title();
    }

    @Test
    public void test2PlayPicksUpPushesDropsAndMatches() throws Exception {
        play(0);
        // Row 3 holds a 1 at x=1, a 2 at x=2 and a 2 at x=5; the 3 at (5,2) sits above another 3
        // resting on the wall at (5,4).
        board("#......#", "#......#", "#....3.#", "#12..2.#", "#####3.#", "########");
        // Walls or blocks on both sides: not picked up.
        pickUp(1, 3);
        assertEquals(ShiftGameCanvas.STATE_IDLE, game.state);
        // A push into a block is refused and counts no move.
        push(2, 3, -1);
        assertEquals(ShiftGameCanvas.STATE_IDLE, game.state);
        assertEquals(2, game.grid[2][3]);
        assertEquals(0, game.moves);
        // With an empty cell beyond, the pushed block stays picked up.
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM6);
        assertEquals(2, game.grid[3][3]);
        assertEquals(1, game.moves);
        assertEquals(ShiftGameCanvas.STATE_SELECTED, game.state);
        // It meets its pair and both vanish; the 3 above falls onto the other 3, and they vanish.
        press(Canvas.KEY_NUM6);
        for (int y = 2; y < 5; y++) assertEquals(0, game.grid[5][y]);
        assertEquals(0, game.grid[4][3]);
        assertEquals(2, game.moves);
        pause(3);
        Phone.title();
    }

    /** Plays level 1 by its solution, with the given level reached before. */
    static void finishLevelOne(int reached) throws Exception {
        WelteVia.level = (byte) reached;
        play(0);
        push(3, 3, 1);
        // The second push clears the level, after which the canvas has moved on to level index 1.
        push(3, 4, 1);
        assertEquals(1, game.level);
        pause(3);
    }

    @Test
    public void test3LevelCompleteLoadsNextAndSavesRise() throws Exception {
        finishLevelOne(0);
        assertEquals(1, WelteVia.level);
        // Byte 3 of the Cfg record is the saved level.
        assertEquals(1, Phone.settingsRecord()[3]);

        // Finishing a lower level again saves nothing.
        finishLevelOne(3);
        assertEquals(3, WelteVia.level);
        assertEquals(1, Phone.settingsRecord()[3]);
        Phone.title();
    }

    @Test
    public void test4GameCompleteShowsCongratulations() throws Exception {
        ImageScreen title = Phone.title();
        WelteVia.level = 15;
        // Index 15 is the last level, so clearing it ends the game instead of loading another
        // level.
        play(15);
        board("#......#", "#......#", "#......#", "#......#", "#1.1...#", "########");
        push(1, 4, 1);
        ImageScreen congratulations = Phone.await(ImageScreen.class, game);
        assertNotSame(title, congratulations);
        congratulations.keyPressed(Canvas.KEY_NUM5);
        assertSame(title, Phone.await(ImageScreen.class, congratulations));
    }

    @Test
    public void test5PauseRestartsLevelSavesSettingsAndEnds() throws Exception {
        play(0);
        push(3, 3, 1);
        pause(1);
        // The restart runs on the game's thread, so the test waits for the move count to return to
        // 0 before it checks the board.
        for (int i = 0; i < 400 && game.moves != 0; i++) Thread.sleep(25);
        // The value that level 1 starts with at (3,3), before the first push moves it.
        assertEquals(10, game.grid[3][3]);
        assertEquals(0, game.moves);

        // The pause list is passed as the screen to exclude, so only the settings list it opens is
        // accepted.
        List settings = Phone.await(List.class, pause(2));
        settings.setSelectedFlags(new boolean[] {false, false, false});
        Phone.back(settings);
        Phone.await(ShiftGameCanvas.class, settings);
        assertEquals(0, Phone.settingsRecord()[0]);

        pause(3);
        Phone.title();
    }
}
