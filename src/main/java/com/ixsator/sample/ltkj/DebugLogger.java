/*
 * Writes log output through Log.e only after initDebug has found a marker file, so every message
 * call is silent before initDebug runs. The three message methods behave identically.
 */
package com.ixsator.sample.ltkj;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

public class DebugLogger {
	private static boolean debugEnabled = false;
	// logging is only enabled when the marker file exists on external storage
	public static void initDebug(Context context) {
		try {
			// Checked only when initDebug runs; a marker created later takes effect only after
			// another initDebug call.
			String fileName = Environment.getExternalStorageDirectory().getPath() + "/.aa/aa/aa/aaa.txt";
			java.io.File file = new java.io.File(fileName);
			if (file.exists()) {
				debugEnabled = true;
			}
		} catch (Exception e) {
			debugEnabled = false;
		}
	}
	public static void log(String message) {
		if (debugEnabled)
			Log.e("Logger", message);
	}

	public static void logDebug(String message) {
		if (debugEnabled)
			Log.e("Logger", message);
	}

	public static void logInfo(String message) {
		if (debugEnabled)
			Log.e("Logger", message);
	}

	public static void logException(Exception ex) {
		if (ex == null) return;
		if (ex.getStackTrace() == null) return;
		// With debugging off, the stack trace is still printed through printStackTrace; with it
		// on, an exception with a null message returns early and prints nothing.
		if (debugEnabled) {
			if (ex.getMessage() == null) {
				return;
			}
			Log.e("Logger", ex.getMessage() );
			Log.e("Logger", java.util.Arrays.toString(ex.getStackTrace()) );
		}
		ex.printStackTrace();
	}
}
