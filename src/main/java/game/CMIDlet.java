/*
 * Application lifecycle entry: stores itself in a static field and shows one shared game canvas.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
	private static CGame gameCanvas;
	public static CMIDlet instance;

	public CMIDlet() {
		instance = this;
	}

	@Override
	public void destroyApp(boolean unconditional) {
		instance.notifyDestroyed();
		instance = null;
		gameCanvas = null;
	}

	@Override
	public void pauseApp() {
		gameCanvas.hideNotify();
	}

	@Override
	public void startApp() {
		// The canvas is created only once, so resuming after pauseApp shows the same canvas and
		// game state.
		if (gameCanvas == null) {
			gameCanvas = new CGame();

		}
		Display.getDisplay(instance).setCurrent(gameCanvas);
	}
}
