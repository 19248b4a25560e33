/*
 * Writes a throwable to Logcat at error level under one tag; the two named variants both forward
 * to log.
 */
package util;

import android.util.Log;

public class ErrorLogger {
	private static final String TAG = "ErrorLogger";

	public static void log(Throwable t) {
		Log.e(TAG, "error", t);
	}

	public static void logException(Throwable t) {
		log(t);
	}

	public static void logError(Throwable t) {
		log(t);
	}
}
