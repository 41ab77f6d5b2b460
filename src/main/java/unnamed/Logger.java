/*
 * Debug messages reach Log.d only while the shared static flag is on. Errors always reach Log.e.
 */
package unnamed;

import android.util.Log;

public class Logger {
	private static boolean enabled = true;

	/**
	 * Switches debug logging on or off.
	 */
	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
