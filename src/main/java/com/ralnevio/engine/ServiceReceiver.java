package com.ralnevio.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The service command: restarts the ad load. */
class ServiceReceiver extends BroadcastReceiver {
	private final ChanceAdService service;

	ServiceReceiver(ChanceAdService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// stop must come first, or start would see the running worker and do nothing. The old
		// load's result is then discarded.
		service.adLoader.stop();
		service.adLoader.start();
	}
}
