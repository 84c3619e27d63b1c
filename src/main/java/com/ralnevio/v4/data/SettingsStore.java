package com.ralnevio.v4.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The public face of ConfigSyncManager: an app's settings go up, the synced values come back. */
public class SettingsStore {
	public static boolean debug = false;

	private static ConfigSyncManager manager;
	private static Handler handler;
	/**
	 * Settings names that already have a sync posted. A name is added only once until that post
	 * runs, so a burst of puts leads to a single sync.
	 */
	private static final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());

	public static void init(Context context, String secretKey) {
		manager = ConfigSyncManager.getInstance(context);
		// Syncs always run on the main thread, whatever thread the puts come from.
		handler = new Handler(Looper.getMainLooper());
	}

	public static void putString(String settingsName, SettingsKeys key, String value) {
		putString(settingsName, key.name(), value);
	}

	/** Saves the value; the app's settings are synced once the puts in hand are done (at most every 12 h). */
	public static void putString(final String settingsName, String key, String value) {
		// Before init, or after release, a put is dropped and nothing is saved.
		if (manager == null) {
			return;
		}
		manager.saveConfig(settingsName, key, value);
		if (pending.add(settingsName)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Removed before the sync, so a put made during or after this sync posts a new
					// one.
					pending.remove(settingsName);
					if (manager != null) {
						manager.syncIfNeeded(settingsName);
					}
				}
			});
		}
	}

	public static void registerCallback(String settingsName, ConfigCallback callback) {
		if (manager != null) {
			manager.registerCallback(settingsName, callback);
		}
	}

	/** A synced value; key is "group.name". */
	public static boolean getBoolean(String settingsName, String key, boolean def) {
		// Before init, or after release, every key reads as def.
		String value = manager == null ? null : manager.getPrefs().getString(CacheKeys.buildKey(settingsName, key), null);
		return value == null ? def : Boolean.parseBoolean(value);
	}

	public static void release() {
		// Syncs that were already posted still run, but they find manager null and do nothing.
		manager = null;
		pending.clear();
	}
}
