/*
 * Runs a tile-based bouncing-ball game on a 50x50 grid of character codes read from a level
 * resource. resetgame loads the grid and takes out the start, exit and crystal-count markers.
 * prepaint then draws the visible page into the off-screen bg image, and paint copies that image
 * to the screen with the ball and arrow sprites on top. Key handlers only set the movement fields
 * setx and setyy. Timer, called repeatedly from outside, uses them to apply gravity, collisions,
 * pickups, teleports and page flips, and it acts only while state is 1.
 */
package ballon;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class BallonCanvas extends Canvas implements CommandListener {

    MIDlet midlet;
    Display dpy;
    Image[] image;
    String images;
    /**
     * 0 shows bg only (title or finished level), 1 is play, 3 follows death, and 9 marks a page or
     * level being rebuilt; paint draws bg only below 2 and draws sprites only at 1.
     */
    int state = 0;
    /**
     * Holds recent key codes, one hex nibble per press, for the level-skip sequence.
     */
    int cht = 0;

    Image bg;
    Image ball1; // bounce
    Image ball2; // in flight
    Image ball3; // die

    Image ball;
    Image arr;

    Command exit_cmd; // exit command
    Command reset_cmd; // reset command
    Command start_cmd;
    Command help_cmd;

    int sw, sh; // screen size
    /**
     * Tile columns and rows per view page; a 240-pixel-wide screen gives 240/10-2 = 22 columns.
     */
    int wdb, hdb;
    /**
     * Indexed [column][row]; each entry holds a tile character, and codes from 'k' upward are open
     * space while lower codes are solid.
     */
    int[][] level;
    /**
     * Top-left cell of the page on screen, kept at multiples of wdb and hdb.
     */
    int levx, levy;
    /**
     * Ball position in level pixels, ten per cell.
     */
    int ballx, bally;
    /**
     * setx is the horizontal step per tick, sety the vertical speed, and setyy the player's
     * up/down push added to sety.
     */
    int setx, sety, setyy;

    /**
     * Arrow screen x, its start x, its screen y (0 means no arrow on this page) and its step per
     * tick.
     */
    int arrx, arrxx, arry, arrsx;

    /**
     * Crystals collected so far on this level.
     */
    int ar;
    /**
     * Exit cell, turned back into 'u' once enough crystals are taken.
     */
    int kx, ky;

    /**
     * Level number, cycling from 1 to 13.
     */
    int lev = 1;
    /**
     * Crystals needed to open the exit.
     */
    int any;

    public BallonCanvas(MIDlet mid) {
        midlet = mid;
        dpy = Display.getDisplay(midlet);
        sw = getWidth();
        sh = getHeight();
        wdb = (sw / 10) - 2;
        hdb = (sh / 10) - 3;

        exit_cmd = new Command("Exit", Command.EXIT, 1);
        addCommand(exit_cmd);
        reset_cmd = new Command("Start", Command.OK, 1);
        addCommand(reset_cmd);

        setCommandListener(this);

        level = new int[50][];
        for (int i = 0; i < 50; i++) {
            level[i] = new int[50];
        }

        int i = 0;
        // A tile's image is image[images.indexOf(code)], loaded from img/<code>.png.
        images = "01234567bcdefghijklmnopqrstuvwxyz{";
        image = new Image[images.length()];

        try {
            for (i = 0; i < images.length(); i++) {
                image[i] = Image.createImage("/ballon/img/"
                        + images.charAt(i) + ".png");
            }

            ball1 = Image.createImage("/ballon/img/p1.png");
            ball2 = Image.createImage("/ballon/img/p2.png");
            ball3 = Image.createImage("/ballon/img/p3.png");
            arr = Image.createImage("/ballon/img/title.png");

            // Until the first level loads, bg holds the title screen, which paint shows while
            // state is 0.
            bg = Image.createImage(sw, sh);
            Graphics g = bg.getGraphics();
            g.setColor(0xffff00);
            g.fillRect(0, 0, sw, sh);
            g.drawImage(arr, sw / 2, sh / 2, Graphics.HCENTER | Graphics.VCENTER);
            // The title image is needed only for drawing bg above; after that arr holds the arrow
            // sprite.
            arr = Image.createImage("/ballon/img/ar.png");
        } catch (IOException ioex) {
        }

    }

    public void commandAction(Command c, Displayable s) {
        if (c == exit_cmd) {
            midlet.notifyDestroyed();
        } else if (c == reset_cmd) {
            resetgame();
        }
    }

    public void resetgame() {
        // State 9 keeps paint and Timer from using half-built data until prepaint sets state to 1.
        state = 9;
        bg = null;
        bg = Image.createImage(sw, sh);

        load();

        // These defaults stay in effect when the level has no start or exit marker.
        ar = 0;
        kx = 49;
        ky = 0;
        levx = 0;
        levy = 0;
        ballx = 60;
        bally = 30;

        setx = 0;
        sety = 0;
        setyy = 0;
        any = 1;
        // Markers are consumed: start '9' becomes open 'w', exit 'u' becomes 'o' so the exit
        // starts closed, and 'm' markers in column 48 set the crystal target.
        for (int y = 0; y < 50; y++) {
            for (int x = 0; x < 50; x++) {
                if (level[x][y] == '9') {
                    level[x][y] = 'w';
                    // Snap the view to the page holding the start cell; for example, x=30 with
                    // wdb=22 gives levx=22.
                    levx = (x / wdb) * wdb;
                    levy = (y / hdb) * hdb;
                    ballx = x * 10 + 5;
                    bally = y * 10;
                }
                if (level[x][y] == 'u') {
                    level[x][y] = 'o';
                    kx = x;
                    ky = y;
                }
                // This test depends only on y, so the marker is cleared on the x=0 pass and the
                // lowest marked row wins; rows 0 to 4 marked give any=5.
                if (level[48][y] == 'm') {
                    level[48][y] = '0';
                    any = y + 1;
                }
            }
        }

        ball = ball1;

        prepaint();
    }

    public void load() {
        InputStream is = null;
        boolean ful = false;
        try {
            is = getClass().getResourceAsStream("/ballon/lev/" + lev + ".lev");
            for (int y = 0; y < 50; y++) {
                for (int x = 0; x < 50; x++) {
                    if (!ful) {
                        do {
                            level[x][y] = is.read();
                        } while (level[x][y] < '0');
                    } else {
                        level[x][y] = '0';
                    }
                    // '~' ends the data early, and every remaining cell becomes '0'.
                    if (level[x][y] == '~') {
                        ful = true;
                        level[x][y] = '0';
                    }

                }
            }
            is.close();
        } catch (IOException ioex) {
        }
    }

    public void prepaint() {
        state = 9;
        Graphics g = bg.getGraphics();

        // Cleared so the arrow is active only if a 'c' cell is on this page; if there are several,
        // the last one scanned sets it.
        arry = 0;
        // The drawn range runs one column left and two right of the page, plus four extra rows. It
        // is shifted one column so cell levx lands at screen x=10, and cells outside the grid use
        // the '0' tile.
        for (int x = -1; x <= wdb + 2; x++) {
            for (int y = 0; y <= hdb + 4; y++) {
                if (levx + x < 50 && levy + y < 50 && levx + x >= 0 && levy + y >= 0) {
                    g.drawImage(image[images.indexOf(level[levx + x][levy + y])], (x + 1) * 10, y * 10, Graphics.TOP | Graphics.LEFT);
                    if (level[levx + x][levy + y] == 'c') {
                        arrx = x * 10 + 15;
                        arry = y * 10 + 4;
                        arrxx = arrx;
                        // Arrow speed in pixels per tick is 2 on levels 1-2, 3 on levels 3-4 and 4
                        // after that.
                        arrsx = lev < 3 ? 2 : (lev < 5 ? 3 : 4);
                    }
                } else {
                    g.drawImage(image[images.indexOf('0')], (x + 1) * 10, y * 10, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        state = 1;
        repaint();
    }

    public void paint(Graphics g) {
        if (state < 2) {
            g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (state == 1) {
            // Converts level pixels to screen pixels using the same one-column offset as prepaint.
            g.drawImage(ball, ballx - levx * 10 + 4, bally - levy * 10 - 4, 0);

            if (arry != 0 && ball != ball3) {
                g.drawImage(arr, arrx + 5, arry - 1, 0);
            }
        }

        // Once the dying sprite is shown, state 3 stops Timer until a reset.
        if (ball == ball3) {
            state = 3;
        }
    }

    public void keyPressed(int k) {
        // Shift in a nibble for this key; the 32-bit int keeps exactly the last eight presses, and
        // unlisted keys shift in 0.
        cht <<= 4;

        switch (k) {
            case KEY_STAR:
                resetgame();
                cht |= 0xa;
                break;

            case KEY_POUND:
                midlet.notifyDestroyed();
                cht |= 0xb;
                break;

            case KEY_NUM0: // help
                BallonHelp.showHelp(dpy);
                cht |= 0x0;
                break;

            case KEY_NUM1: // left + up
                setx = -3;
                setyy = -1;
                cht |= 0x1;
                break;

            case KEY_NUM2: // up
                setyy = -1;
                cht |= 0x2;
                break;
            case KEY_NUM3: // right + up
                setx = 3;
                setyy = -1;
                cht |= 0x3;
                break;

            case KEY_NUM4: // left
                setx = -3;
                cht |= 0x4;
                break;
            case KEY_NUM5: // down
                setyy = +1;
                cht |= 0x5;
                break;
            case KEY_NUM6: // right
                setx = 3;
                cht |= 0x6;
                break;

            case KEY_NUM7: // left + down
                setx = -3;
                setyy = +1;
                cht |= 0x7;
                break;

            case KEY_NUM8: // down
                setyy = +1;
                cht |= 0x8;
                break;
            case KEY_NUM9: // right + down
                setx = 3;
                setyy = +1;
                cht |= 0x9;
                break;
            default:
                switch (getGameAction(k)) {
                    case Canvas.LEFT:
                        setx = -3;
                        break;
                    case Canvas.RIGHT:
                        setx = 3;
                        break;
                    case Canvas.UP:
                        setyy = -1;
                        break;
                    case Canvas.DOWN:
                        setyy = +1;
                        break;
                }
        }

        // key sequence 1 2 3 4 5 6 8 * skips to the next level
        if (cht == 0x1234568a) {
            // Wraps level 13 back to 1.
            lev = (lev % 13) + 1;
            state = 0;
            resetgame();
        }
    }

    /**
     * Clears only the movement axes that the released key set.
     */
    public void keyReleased(int k) {
        switch (k) {
            case KEY_NUM4:
            case KEY_NUM6:
                setx = 0;
                break;
            case KEY_NUM2:
            case KEY_NUM5:
            case KEY_NUM8:
                setyy = 0;
                break;
            case KEY_NUM1:
            case KEY_NUM3:
            case KEY_NUM7:
            case KEY_NUM9:
                setx = 0;
                setyy = 0;
                break;
            default:
                switch (getGameAction(k)) {
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                        setx = 0;
                        break;
                    case Canvas.UP:
                    case Canvas.DOWN: {
                        setyy = 0;
                    }
                }
        }
    }

    /**
     * One game tick: horizontal move, gravity and bounce, effects of the tile under the ball, page
     * flips, then the arrow.
     */
    public void Timer() {
        if (state != 1) {
            return;
        }
        ball = ball2;

        // Moves sideways only if both the current cell and the target cell are open.
        if (level[(ballx + setx) / 10][bally / 10] > 'j'
                && level[(ballx) / 10][bally / 10] > 'j') {
            ballx += setx;
        }

        // A solid cell just above the ball stops any rise by setting a small downward speed.
        if (level[(ballx) / 10][(bally - 8) / 10] < 'k') {
            sety = 1;
        }

        // Gravity adds 2 per tick plus the player's push until speed reaches 4, and upward motion
        // is capped at 6 pixels per tick. After a bounce at -8 with no push, the steps are -6, -4,
        // -2, 0, 2, 4.
        if (sety < 4) {
            sety += 2;
            sety += setyy;
        }

        bally += sety < -6 ? -6 : sety;

        // Landing in a solid cell bounces the ball.
        if (level[(ballx) / 10][bally / 10] < 'k') {
            sety = -8;
            ball = ball1;
        }

        // 'e' bounces higher: starting from -11, the ball rises -6, -6, -5, -3, -1 before falling.
        if (level[(ballx) / 10][bally / 10] == 'e') {
            sety = -11;
            ball = ball1;
        }

        if (level[(ballx) / 10][bally / 10] == 'i') {
            ball = ball3;
            repaint();
        }
        // Reaching an open exit advances the level; state 0 stops ticks and leaves bg on screen
        // until a reset rebuilds the level.
        if (level[(ballx) / 10][bally / 10] == 'u') {
            lev = (lev % 13) + 1;
            state = 0;
        }
        // Teleport: scan cells in column-major order, starting after this cell and wrapping at
        // 2500, for the next '{'. The loop always ends because this cell is one. From column 3 row
        // 7 the scan starts at v=158 (column 3 row 8), and the ball lands one row below the cell
        // it finds.
        if (level[(ballx) / 10][bally / 10] == '{') {
            int v = ((ballx / 10 * 50) + bally / 10 + 1) % 2500;
            while (level[v / 50][v % 50] != '{') {
                v = (v + 1) % 2500;
            }
            ballx = (v / 50) * 10 + 7;
            bally = ((v % 50) + 1) * 10 + 3;
            levx = (v / 50) / wdb * wdb;
            levy = (v % 50) / hdb * hdb;
            prepaint();
        }

        // A crystal is replaced by open tile 'w' in both the grid and bg, and only its 10-pixel
        // cell is redrawn.
        if (level[(ballx) / 10][bally / 10] == 'm') {
            level[ballx / 10][bally / 10] = 'w';
            bg.getGraphics().drawImage(image[images.indexOf('w')], (ballx / 10 - levx) * 10 + 10, (bally / 10 - levy) * 10, Graphics.TOP | Graphics.LEFT);
            repaint(((ballx / 10 - levx) * 10 + 10), ((bally / 10 - levy) * 10), 10, 10);
            ar++;
            // Reaching the target reopens the exit and redraws the page to show it.
            if (ar == any) {
                level[kx][ky] = 'u';
                prepaint();
            }
        }

        // Switch tile: swaps the pairs '1'/'4', '2'/'x' and '3'/'v' in a 13-by-13 block. The
        // block's corner is the ball's 12-cell block, so ballx 250 gives startX 24.
        if (level[(ballx) / 10][bally / 10] == 'g') {
            bg.getGraphics();
            int startX, startY;
            startX = (ballx / 120) * 12;
            startY = (bally / 120) * 12;
            for (int i = 0; i <= 12; i++) {
                for (int j = 0; j <= 12; j++) {
                    if (startX + i < 50 && startY + j < 50) {
                        switch (level[startX + i][startY + j]) {
                            case '1':
                                level[startX + i][startY + j] = '4';
                                break;
                            case '4':
                                level[startX + i][startY + j] = '1';
                                break;
                            case '2':
                                level[startX + i][startY + j] = 'x';
                                break;
                            case 'x':
                                level[startX + i][startY + j] = '2';
                                break;
                            case '3':
                                level[startX + i][startY + j] = 'v';
                                break;
                            case 'v':
                                level[startX + i][startY + j] = '3';
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // Redraw
            prepaint();
        }

        // The page flips when the ball leaves the shown range; with wdb 22 and levx 0, it flips
        // right at ballx 228.
        if (ballx < levx * 10) {
            levx -= wdb;
            prepaint();
        }
        if (ballx >= (levx + wdb) * 10 + 8) {
            levx += wdb;
            prepaint();
        }
        if (bally < levy * 10) {
            levy -= hdb;
            prepaint();
        }
        if (bally >= (levy + hdb + 2) * 10 + 8) {
            levy += hdb;
            prepaint();
        }

        // Repaint only the box around the ball sprite.
        repaint(ballx - levx * 10 + 1, bally - levy * 10 - 10, 16, 21);

        if (arry != 0) {
            arrx += arrsx;
            // The hit test compares the 10-pixel screen cells of the arrow and the ball.
            if (arrx / 10 == ((ballx - levx * 10) / 10) && arry / 10 == ((bally - levy * 10) / 10)) {
                ball = ball3;
                repaint();
            }
            // The arrow restarts at arrxx when the cell under it is a digit tile or it passes the
            // page's right edge. The cell is found by undoing the one-column screen offset, and
            // the old spot is repainted to erase the arrow.
            if (level[levx + arrx / 10 - 1][levy + arry / 10] < 'a' || arrx > wdb * 10 + 30) {
                int o = arrx;
                arrx = arrxx;
                repaint(o + 2, arry - 1, 13, 3);
            }
            repaint(arrx + 2, arry - 1, 13, 5);
        }
    }
}
