package com.ralnevio.v4.plugin;

import android.content.Context;

import com.ralnevio.report.ReportManager;

/** The service's plugin: reports that the SDK is active, once every interval. */
public class PluginInstance extends PluginBase {
	private final Context context;

	public PluginInstance(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// PluginManager calls this on the main thread, once per interval.
		ReportManager.getInstance(context).report("active");
	}
}
