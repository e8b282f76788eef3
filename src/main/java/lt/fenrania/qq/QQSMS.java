package lt.fenrania.qq;

import game.CMIDlet;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * The "more games" link of the main menu: asks the platform to open the more-games page. Its
 * address is the application property MORE_GAMES_PROPERTY (from the JAD or manifest); without one
 * nothing is opened.
 */
public final class QQSMS {
	public static final String MORE_GAMES_PROPERTY = "More-Games-URL";

	private QQSMS() {
	}

	public static void StratWeb() {
		String url = CMIDlet.instance.getAppProperty(MORE_GAMES_PROPERTY);
		// An empty property counts as missing.
		if (url == null || url.length() == 0) {
			System.out.println("QQSMS: no " + MORE_GAMES_PROPERTY + " property");
			return;
		}
		try {
			CMIDlet.instance.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			System.out.println("QQSMS: the platform can't open " + url);
		}
	}
}
