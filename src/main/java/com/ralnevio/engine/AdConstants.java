package com.ralnevio.engine;

/**
 * Names shared by the service, its receiver and the stored settings.
 */
public class AdConstants {
	/** The service's app id in the settings store. */
	public static final String SETTINGS_NAME = "ChanceAdService";
	public static final String KEY_INTERVAL = "interval";
	/** A synced value: group "plugin", name "enabled". */
	public static final String KEY_PLUGIN_ENABLED = "plugin.enabled";

	public static final String ACTION_SERVICE_COMMAND = "com.ralnevio.action.SERVICE_COMMAND";
	public static final String ACTION_SERVICE_RESTARTED = "com.ralnevio.action.SERVICE_RESTARTED";
	public static final String ACTION_SERVICE_STOPPED = "com.ralnevio.action.SERVICE_STOPPED";
}
