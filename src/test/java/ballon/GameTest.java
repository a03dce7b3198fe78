package ballon;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameTest {

    /** The running MIDlet, started the way the host starts it when none is (or it has exited). */
    static MIDlet midlet() {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof Ballon)) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ballon.Ballon"});
        }
        return MIDletBridge.getCurrentMIDlet();
    }

    /** setCurrent lands on the event thread, so the display is polled briefly. */
    static Displayable shown(MIDlet m, Class<?> type) throws InterruptedException {
        Displayable d = null;
        for (int i = 0; i < 100 && !type.isInstance(d = Display.getDisplay(m).getCurrent()); i++) {
            Thread.sleep(20);
        }
        assertTrue("shown: " + d, type.isInstance(d));
        return d;
    }

    /** A canvas of our own, which no timer ticks: open cells above a floor at row 49, in play. */
    static BallonCanvas open() {
        BallonCanvas c = new BallonCanvas(midlet());
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 50; y++) {
                c.level[x][y] = y == 49 ? '0' : 'w';
            }
        }
        c.ball = c.ball1;
        c.state = 1;
        return c;
    }

    /** One tick of a ball falling at 4 px a tick onto the cell in row 20 of column x / 10. */
    static void fallOnto(BallonCanvas c, int x) {
        c.ballx = x;
        c.bally = 198;
        c.sety = 4;
        c.Timer();
    }

    static int pixel(Image i, int x, int y) {
        int[] p = new int[1];
        i.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0];
    }

    @Test
    public void startShowsSplashWithCommands() throws Exception {
        BallonCanvas c = (BallonCanvas) shown(midlet(), BallonCanvas.class);
        assertEquals(0, c.state);
        assertEquals(0xffffff00, pixel(c.bg, 0, 0));
        assertNotEquals(0xffffff00, pixel(c.bg, c.sw / 2, c.sh / 2)); // the title
        java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector<?> cmds = (Vector<?>) m.invoke(c);
        assertTrue(cmds.contains(c.exit_cmd) && cmds.contains(c.reset_cmd));
        assertEquals("Exit", c.exit_cmd.getLabel());
        assertEquals(Command.EXIT, c.exit_cmd.getCommandType());
        assertEquals("Start", c.reset_cmd.getLabel());

        // the MIDlet's own timer plays the level that Start loads
        c.commandAction(c.reset_cmd, c);
        for (int i = 0; i < 50 && c.bally == 30; i++) {
            Thread.sleep(20);
        }
        assertNotEquals(30, c.bally);
    }

    @Test
    public void steeringMovesOnlyThroughOpenCells() {
        BallonCanvas c = open();
        c.ballx = 105;
        c.bally = 100;
        c.keyPressed(Canvas.KEY_NUM6);
        c.Timer();
        assertEquals(108, c.ballx);
        c.keyReleased(Canvas.KEY_NUM6);
        c.Timer();
        assertEquals(108, c.ballx);

        int left = c.getKeyCode(Canvas.LEFT);
        c.keyPressed(left);
        c.bally = 100;
        c.Timer();
        assertEquals(105, c.ballx);
        c.level[9][10] = '0'; // the next cell is solid
        c.ballx = 100;
        c.bally = 100;
        c.Timer();
        assertEquals(100, c.ballx);
        c.level[9][10] = 'w';
        c.level[10][10] = 'b'; // the ball's own cell is solid
        c.bally = 100;
        c.Timer();
        assertEquals(100, c.ballx);
        c.keyReleased(left);
        assertEquals(0, c.setx);
    }

    @Test
    public void bouncingByFloorAndCeiling() {
        BallonCanvas c = open();
        c.level[10][20] = '0';
        c.level[11][20] = 'e';
        fallOnto(c, 105);
        assertEquals(-8, c.sety);
        assertSame(c.ball1, c.ball);

        fallOnto(c, 115);
        assertEquals(-11, c.sety);

        c.level[11][10] = '0'; // 8 px above the ball
        c.bally = 115;
        c.sety = -6;
        c.Timer();
        assertEquals(3, c.sety);
        assertEquals(118, c.bally);
    }

    @Test
    public void spikesAndArrowsKill() {
        BallonCanvas c = open();
        c.level[10][20] = 'i';
        fallOnto(c, 105);
        assertSame(c.ball3, c.ball);
        c.paint(Image.createImage(c.sw, c.sh).getGraphics());
        assertEquals(3, c.state);
        int y = c.bally;
        c.Timer();
        assertEquals(y, c.bally);

        int[] speed = {0, 2, 2, 3, 3, 4, 4};
        for (int lev = 1; lev <= 6; lev++) {
            c = open();
            c.lev = lev;
            c.level[2][5] = 'c';
            c.level[6][5] = '0';
            c.ballx = 125; // on the page, off the arrow's row
            c.bally = 120;
            c.prepaint();
            assertEquals(35, c.arrxx);
            c.Timer();
            assertEquals(35 + speed[lev], c.arrx);
        }
        // at 4 px the arrow reaches the digit cell at column 6 on the 9th tick and starts over
        for (int i = 1; i < 9; i++) {
            c.bally = 120;
            c.Timer();
        }
        assertEquals(35, c.arrx);

        c.ballx = 35 + 4; // the cell that the arrow enters next
        c.bally = 54;
        c.sety = 0;
        c.Timer();
        assertSame(c.ball3, c.ball);

        // the ball stays on its page up to 8 px past the right edge and two rows past the bottom
        c = open();
        c.level[14][14] = 'c';
        c.prepaint();
        c.ballx = 152;
        c.bally = 145;
        c.Timer();
        assertSame(c.ball3, c.ball);
    }

    @Test
    public void teleportGoesBelowNextPadInColumnOrder() {
        BallonCanvas c = open();
        c.level[3][7] = '{';
        c.level[40][30] = '{';
        c.level[45][2] = '{'; // first in row order, later in column order
        c.ballx = 35;
        c.bally = 75;
        c.Timer();
        assertEquals(407, c.ballx);
        assertEquals(313, c.bally);
        assertEquals(30, c.levx);
        assertEquals(28, c.levy);
    }

    @Test
    public void switchTogglesItsBlock() {
        BallonCanvas c = open();
        c.level[26][20] = 'g';
        c.level[24][12] = '1';
        c.level[30][16] = '2';
        c.level[36][24] = 'v';
        c.level[37][24] = '2';
        c.level[23][12] = '3';
        c.levx = 15;
        c.levy = 14;
        c.prepaint();
        fallOnto(c, 265);
        assertEquals('4', c.level[24][12]);
        assertEquals('x', c.level[30][16]);
        assertEquals('3', c.level[36][24]);
        assertEquals('2', c.level[37][24]);
        assertEquals('3', c.level[23][12]);
        Image x = c.image[c.images.indexOf('x')];
        assertEquals(pixel(x, 0, 0), pixel(c.bg, (30 - 15 + 1) * 10, (16 - 14) * 10));
    }

    @Test
    public void pagesFlipWhenTheBallLeavesTheWindow() {
        // ballx, bally, then the page expected: left, right, up, down
        int[][] moves = {{149, 200, 0, 14}, {310, 200, 30, 14}, {200, 135, 15, 0}, {200, 310, 15, 28}};
        BallonCanvas c = open();
        for (int[] m : moves) {
            c.levx = 15;
            c.levy = 14;
            c.ballx = m[0];
            c.bally = m[1];
            c.sety = 0;
            c.Timer();
            assertEquals(m[2], c.levx);
            assertEquals(m[3], c.levy);
        }
    }

    @Test
    public void key0ShowsHelp() throws Exception {
        MIDlet m = midlet();
        BallonCanvas c = (BallonCanvas) shown(m, BallonCanvas.class);
        c.keyPressed(Canvas.KEY_NUM0);
        shown(m, Alert.class);
        Display.getDisplay(m).setCurrent(c);
        shown(m, BallonCanvas.class);
    }

    @Test
    public void poundAndExitCommandEndTheMidlet() throws Exception {
        MIDlet m = midlet();
        BallonCanvas c = (BallonCanvas) shown(m, BallonCanvas.class);
        c.keyPressed(Canvas.KEY_POUND);
        assertNull(MIDletBridge.getMIDletContext(m));

        m = midlet();
        c = (BallonCanvas) shown(m, BallonCanvas.class);
        c.commandAction(c.exit_cmd, c);
        assertNull(MIDletBridge.getMIDletContext(m));
    }
}
