package com.ralnevio.v4.data;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/** The values that an app puts (preferences "coco_app_<appId>"), and the device's info for the sync. */
public class ConfigStore {
	private static ConfigStore instance;
	private final Context context;

	private ConfigStore(Context context) {
		this.context = context;
	}

	public static synchronized ConfigStore getInstance(Context context) {
		if (instance == null) {
			// The first caller's context decides. Its application context is kept, so no activity
			// is held.
			instance = new ConfigStore(context.getApplicationContext());
		}
		return instance;
	}

	public void put(String appId, String key, String value) {
		// One preferences file per app id; commit writes before returning.
		context.getSharedPreferences("coco_app_" + appId, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** A new map that the caller may change. */
	public Map<String, String> getAppConfig(String appId) {
		Map<String, String> config = new HashMap<String, String>();
		for (Map.Entry<String, ?> e : context.getSharedPreferences("coco_app_" + appId, Context.MODE_PRIVATE).getAll()
				.entrySet()) {
			// Values that are not strings become their text, e.g. an int 3 becomes "3".
			config.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return config;
	}

	public Map<String, String> getCommonInfo() {
		Map<String, String> info = new HashMap<String, String>();
		// ANDROID_ID can be null, and the map then holds null.
		info.put("identifier", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		return info;
	}

	public Map<String, String> getDeviceInfo() {
		Map<String, String> info = new HashMap<String, String>();
		info.put("model", Build.MODEL);
		info.put("os", "android");
		info.put("osVersion", Build.VERSION.RELEASE);
		return info;
	}
}
