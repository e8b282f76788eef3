/*
 * Writes each message to Android's log at debug level under its tag.
 */
package logging;

import android.util.Log;

public final class Logger {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
