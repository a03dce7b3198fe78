package ballon;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts: it shows the game screen and starts its tick thread.
 */
public class Ballon extends MIDlet {

    BallonCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause, so the canvas and its timer are made only once.
        if (canvas == null) {
            canvas = new BallonCanvas(this);
            new BallonTimer(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
