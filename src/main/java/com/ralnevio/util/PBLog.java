package com.ralnevio.util;

import android.util.Log;

/**
 * Everything but d logs under one tag.
 */
public class PBLog {
	private static final String TAG = "CoCoAdSDK";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
