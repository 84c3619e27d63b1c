/*
 * Wraps android.util.Log behind one static enabled flag that starts off. While it is off, verbose,
 * debug, info and warn write nothing. errorAlways always writes, and error always writes too, but
 * with the flag off it logs only the throwable's class and message in place of its stack trace.
 */
package com.lenovo.lps.reaper.sdk.logging;

import android.util.Log;

public final class DebugLog {

    private static boolean enabled = false;

    public static void verbose(String tag, String msg) {
	if (enabled)
	    Log.v(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
	if (enabled)
	    Log.e(tag, msg, t);
	else
	    Log.e(tag, msg + ", " + t.getClass() + ", " + t.getMessage());
    }

    public static void setEnabled(boolean value) {
	enabled = value;
    }

    public static boolean getEnabled() {
	return enabled;
    }

    public static void info(String tag, String msg) {
	if (enabled)
	    Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
	if (enabled)
	    Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
	if (enabled)
	    Log.w(tag, msg);
    }

    public static void errorAlways(String tag, String msg) {
	Log.e(tag, msg);
    }
}
