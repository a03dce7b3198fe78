/*
 * Drives the game by calling the canvas's Timer about every 80 ms for as long as it holds a
 * canvas; the canvas ignores ticks outside play.
 */
package ballon;

class BallonTimer extends Thread implements Runnable {

    BallonCanvas ballc;

    public BallonTimer(BallonCanvas bc) {
        ballc = bc;
    }

    public void run() {
        while (ballc != null) {
            ballc.Timer();
            try {
                sleep(80);
            } catch (InterruptedException irex) {
            }
        }
    }
}
