package com.ralnevio.v4.data;

/**
 * Each constant's name() is the key string that SettingsStore.putString stores it under.
 */
public enum SettingsKeys {
	appIdentifier,
	appVersion
}
