package com.galrovel.android.sdk.zplayad.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The values that init stores and the ads read: appKey, uuid, initBackData, bInterval,
 * screenWidth, screenHeight.
 */
public class Prefs {

	private static SharedPreferences prefs(Context context) {
		// All values share one private preferences file named "zplayad", so every caller's keys
		// must be distinct.
		return context.getSharedPreferences("zplayad", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		// A missing key reads as "", so an unset value and a stored empty string look the same.
		return prefs(context).getString(key, "");
	}

	/**
	 * 未保存时返回 -1
	 */
	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, -1);
	}

	public static void putString(Context context, String key, String value) {
		// apply() updates memory at once and writes to disk in the background, so a read right
		// after sees the new value.
		prefs(context).edit().putString(key, value).apply();
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}
}
