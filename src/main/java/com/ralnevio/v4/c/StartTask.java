/*
 * Runs an hour after start2 and clears the started flag, so start2 fetches again and schedules the
 * next run.
 */
package com.ralnevio.v4.c;

import android.content.Context;

final class StartTask implements Runnable {
	final Context context;
	final String pid;
	StartTask(Context context, String pid) {
		this.context = context;
		this.pid = pid;
	}
	@Override
	public void run() {
		ConfigRequest.started = false;
		ConfigRequest.start2(context, pid);
	}
}
