package com.fenvezo.sdk.util;

import android.util.Log;

/**
 * SDK日志，参数以空格连接；最后一个参数为异常时带上堆栈
 */
public final class Logger {

	private static final String TAG = "FenvezoSDK";

	public static void log(Object... values) {
		// Only the last argument is checked for a Throwable, and it is still joined into the
		// message. A call with no arguments logs "" with no throwable.
		Object last = values.length > 0 ? values[values.length - 1] : null;
		Log.d(TAG, join(values), last instanceof Throwable ? (Throwable) last : null);
	}

	public static void logValues(Object... values) {
		log(values);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void logError(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	private static String join(Object[] values) {
		StringBuilder sb = new StringBuilder();
		for (Object value : values) {
			// A null value is written as "null".
			sb.append(sb.length() > 0 ? " " : "").append(value);
		}
		return sb.toString();
	}
}
