package com.fenvezo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK设置的存取(appsid、chennelId、debugMode、shellv)
 */
final class PrefsHelper {

	/**
	 * All keys share one private preferences file, "fenvezo_sdk".
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("fenvezo_sdk", Context.MODE_PRIVATE);
	}

	/**
	 * flag is ignored. Returns null when the key is absent.
	 */
	static String getString(Context context, String key, boolean flag) {
		return prefs(context).getString(key, null);
	}

	static void putString(Context context, String key, String value, boolean flag) {
		// apply writes to disk asynchronously, but a read right after already sees the new value.
		prefs(context).edit().putString(key, value).apply();
	}

	static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}
}
