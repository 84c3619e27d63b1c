package com.ralnevio.v4.data;

/**
 * Takes no arguments; the receiver reads the new values itself.
 */
public interface ConfigCallback {
	void onConfigUpdated();
}
