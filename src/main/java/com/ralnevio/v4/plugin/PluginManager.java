package com.ralnevio.v4.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
	private static PluginManager instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by plugin so that unregister can find and cancel its runner.
	 */
	private final Map<PluginBase, Runnable> runners = new HashMap<PluginBase, Runnable>();

	public static synchronized PluginManager getInstance(Context context) {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	/** Runs the plugin every interval, the first time one interval from now. */
	public synchronized void register(final PluginBase plugin) {
		// Registering a plugin again restarts its schedule instead of adding a second one.
		unregister(plugin);
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				plugin.run();
				// Rescheduled only after the run ends, reading interval each time, so runs never
				// overlap and a new interval takes effect from the next run.
				handler.postDelayed(this, plugin.interval);
			}
		};
		runners.put(plugin, runner);
		handler.postDelayed(runner, plugin.interval);
	}

	public synchronized void unregister(PluginBase plugin) {
		Runnable runner = runners.remove(plugin);
		if (runner != null) {
			handler.removeCallbacks(runner);
		}
	}
}
