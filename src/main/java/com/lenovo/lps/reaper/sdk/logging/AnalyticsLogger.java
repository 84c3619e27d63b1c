/*
 * Sends SDK log messages to the Android log under one tag and puts a kind prefix on each message.
 * Error output is always written. Verbose, debug, info and warning output, and exception stack
 * traces, appear only when debug mode is on. Debug mode is on if setDebugForced turned it on, or
 * if a marker file existed in external storage at the first check. That check runs lazily on the
 * first isDebugEnabled call, and its result is kept for all later calls.
 */
package com.lenovo.lps.reaper.sdk.logging;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class AnalyticsLogger {

	/**
	 * Set on the first file check, so the storage lookup runs at most once; a marker file created
	 * after that is never seen.
	 */
	private static boolean debugChecked = false;
	private static boolean debugForced = false;
	private static boolean debugFileExists = false;

	public static void logThrowable(Exception e) {
		logErrorDirect("[error]");
		logException(e);
	}

	public static void logInfo(String message) {
		logInfoEnabled("[info] " + message);
	}

	public static void setDebugForced(boolean debugForced) {
		AnalyticsLogger.debugForced = debugForced;
	}

	public static boolean isDebugEnabled() {
		if (!debugChecked) {
			checkDebugFile();
		}
		return debugForced || debugFileExists;
	}

	private static void checkDebugFile() {
		debugChecked = true;
		File debugFile = new File(
				Environment.getExternalStorageDirectory().getPath()
						+ "/debugmms.txt");
		if (debugFile.exists()) {
			debugFileExists = true;
		} else {
			debugFileExists = false;
		}
		// Passes the file result on to DebugLog, so its switch follows the marker file and not the
		// forced flag.
		DebugLog.setEnabled(debugFileExists);
	}

	public static void logException(Exception ex) {
		String msg = "";
		if (ex != null) {
			msg = ((ex.getMessage() == null) ? "" : ex.getMessage());
		}
		if (isDebugEnabled() && ex != null) {
			Log.e("AnalyticsTrackerLog", msg, ex);
		} else {
			Log.e("AnalyticsTrackerLog", msg);
		}
	}

	public static void logStatus(String s) {
		logVerbose("[status] " + s);
	}

	public static void logCall(String s) {
		logDebug("[call] " + s);
	}

	public static void logWarning(String message) {
		logWarningEnabled("[warning] " + message);
	}

	public static void logError(String message) {
		logErrorDirect("[error] " + message);
	}

	public static void logVerbose(String message) {
		if (isDebugEnabled()) {
			Log.v("AnalyticsTrackerLog", message);
		}
	}

	public static void logDebug(String message) {
		if (isDebugEnabled()) {
			Log.d("AnalyticsTrackerLog", message);
		}
	}

	public static  void logInfoEnabled(String message) {
		if (isDebugEnabled()) {
			Log.i("AnalyticsTrackerLog", message);
		}
	}

	public static void logWarningEnabled(String message) {
		if (isDebugEnabled()) {
			Log.w("AnalyticsTrackerLog", message);
		}
	}

	public static void logErrorDirect(String message) {
		Log.e("AnalyticsTrackerLog", message);
	}
}
