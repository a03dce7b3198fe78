/*
 * Tests of level loading and progress on canvases that no timer thread ticks, so each `Timer()`
 * call is exactly one tick. Start loads level one, and playing it to its opened exit moves on to
 * level two. After level 13 the game wraps to level 1, and a key sequence skips a level. Each test
 * reads the canvas fields directly.
 */
package ballon;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelsTest {

    @Test
    public void startCommandStartsLevelOne() {
        BallonCanvas c = new BallonCanvas(GameTest.midlet());
        c.commandAction(c.reset_cmd, c);
        assertEquals(1, c.state);
        // level 1 has its start at column 1, row 3, its exit at column 21 and three crystals
        assertEquals(15, c.ballx);
        assertEquals(30, c.bally);
        assertEquals('w', c.level[1][3]);
        assertEquals('o', c.level[c.kx][c.ky]);
        assertEquals(21, c.kx);
        assertEquals(3, c.any);
        assertEquals('0', c.level[48][2]);
        assertEquals(0, c.levx % c.wdb);
        assertEquals(0, c.levy % c.hdb);

        c.keyPressed(Canvas.KEY_NUM6);
        c.Timer();
        // Star resets the level after one tick of steering, so the ball is back at its start:
        // column 1 gives 1*10+5 = 15, and row 3 gives 3*10 = 30.
        c.keyPressed(Canvas.KEY_STAR);
        assertEquals(15, c.ballx);
        assertEquals(30, c.bally);
    }

    @Test
    public void levelOneIsPlayedToItsExit() {
        BallonCanvas c = new BallonCanvas(GameTest.midlet());
        c.commandAction(c.reset_cmd, c);
        c.keyPressed(Canvas.KEY_NUM6);
        // The loop is capped at 200 ticks and stops once `state` leaves 1, failing at once if the
        // ball turns into `ball3`, the sprite a deadly cell gives it.
        for (int i = 0; i < 200 && c.state == 1; i++) {
            c.Timer();
            assertNotSame(c.ball3, c.ball);
        }
        assertEquals(3, c.ar);
        assertEquals('u', c.level[c.kx][c.ky]);
        assertEquals(0, c.state);
        assertEquals(2, c.lev);

        // Reaching the opened exit of level 13 wraps `lev` back to 1.
        c.lev = 13;
        c.resetgame();
        c.level[c.kx][c.ky] = 'u';
        c.ballx = c.kx * 10 + 5;
        c.bally = c.ky * 10;
        c.Timer();
        assertEquals(1, c.lev);
    }

    @Test
    public void skipCodeLoadsTheNextLevel() {
        BallonCanvas c = new BallonCanvas(GameTest.midlet());
        // This sequence of key presses skips to the next level; its board must equal a fresh load
        // of level 2.
        int[] keys = {Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
            Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM8, Canvas.KEY_STAR};
        for (int k : keys) {
            c.keyPressed(k);
        }
        assertEquals(2, c.lev);
        BallonCanvas two = new BallonCanvas(GameTest.midlet());
        two.lev = 2;
        two.resetgame();
        assertArrayEquals(two.level, c.level);
    }

    @Test(timeout = 20000)
    public void everyLevelLoads() {
        BallonCanvas c = new BallonCanvas(GameTest.midlet());
        for (int lev = 1; lev <= 13; lev++) {
            c.lev = lev;
            c.resetgame();
            // A start cell at column n puts `ballx` at n*10+5, so the default 60 would fail this
            // check.
            assertEquals("level " + lev, 5, c.ballx % 10); // not the default 60, 30
            assertEquals("level " + lev, 'w', c.level[c.ballx / 10][c.bally / 10]);
            assertEquals("level " + lev, 'o', c.level[c.kx][c.ky]);
        }
    }
}
