package com.ralnevio.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own settings (preferences "chance_settings"); before SdkUtils.init nothing is kept. */
public class SettingsStore {
	private static SharedPreferences prefs() {
		Context context = SdkUtils.getContext();
		// Null before SdkUtils.init. Then contains gives false, getString gives the default, and
		// writes are dropped.
		return context == null ? null : context.getSharedPreferences("chance_settings", Context.MODE_PRIVATE);
	}

	public static boolean contains(String key) {
		SharedPreferences prefs = prefs();
		return prefs != null && prefs.contains(key);
	}

	public static String getString(String key, String def) {
		SharedPreferences prefs = prefs();
		return prefs == null ? def : prefs.getString(key, def);
	}

	public static void putString(String key, String value) {
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			// commit writes synchronously, so the value is stored when putString returns.
			prefs.edit().putString(key, value).commit();
		}
	}

	public static void remove(String key) {
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().remove(key).commit();
		}
	}
}
