package com.ralnevio.v4.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.ralnevio.engine.AdConstants;
import com.ralnevio.v4.leapp.AppUtils;

/** When the network comes back, sends the service command, which loads the ads again. */
public class NetworkMonitor extends BroadcastReceiver {
	private static NetworkMonitor instance;
	private final Context context;
	private boolean started;

	private NetworkMonitor(Context context) {
		// Kept for both register and unregister, so the same context is used each time.
		this.context = context;
	}

	/**
	 * Later calls keep the first context and ignore their own.
	 */
	public static synchronized NetworkMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkMonitor(context);
		}
		return instance;
	}

	public synchronized void start() {
		// Repeated start calls register the receiver only once.
		if (!started) {
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// The exported flag exists from API 33; not exported keeps other apps from sending
				// this action to it.
				context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(this, filter);
			}
			started = true;
		}
	}

	public synchronized void stop() {
		if (started) {
			context.unregisterReceiver(this);
			started = false;
		}
		// Locked on the class, as getInstance is, so the next getInstance builds a new monitor.
		synchronized (NetworkMonitor.class) {
			instance = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The sticky broadcast delivered at registration is ignored. Only a later change that
		// finds the network connected sends the command.
		if (!isInitialStickyBroadcast() && AppUtils.isNetworkConnected(context)) {
			// Delivered only within this app's own package.
			context.sendBroadcast(new Intent(AdConstants.ACTION_SERVICE_COMMAND).setPackage(context.getPackageName()));
		}
	}
}
