/*
 * Shows the help text as an alert with no timeout, so it stays until the user dismisses it; the
 * private constructor leaves only the static method for use.
 */
package ballon;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

class BallonHelp {

	private Displayable previous;
	private static String mytext="Ballon Bubby lost in Earth. Help you for return his spaceship. Help it search fuel-crystal to ship.\n\nControl:\n 4-left\n 6-right\n 2-up\n 5-down\n 1-left&up\n 3-rigth&up\n\nFreeware\nby\ndev@mail.example";
	
	private BallonHelp() {}

	public static void showHelp(Display display) {
		Alert alt=new Alert("Bubby help");
		alt.setTimeout(Alert.FOREVER);
		alt.setString(mytext);
		display.setCurrent(alt);
	}
}
