package com.ralnevio.v4.plugin;

/** A task that PluginManager runs every interval. */
public abstract class PluginBase implements Runnable {
	long interval;

	/** Milliseconds. */
	public void setInterval(String interval) {
		// A non-number throws NumberFormatException; until this is called, interval is 0.
		this.interval = Long.parseLong(interval);
	}
}
