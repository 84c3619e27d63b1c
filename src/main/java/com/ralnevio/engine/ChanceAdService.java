/*
 * Bound and started Android service hosting the ad engine: onCreate brings up the database, data
 * store, ad loader, report manager, network monitor and plugin manager, registers a receiver for
 * the service-command action, then writes config settings and registers a plugin. Clients reach it
 * through a Messenger wrapping a ServiceHandler, and replies go back on each message's replyTo via
 * replyWithCode. onDestroy shuts these parts down and releaseWorker clears any worker handler and
 * thread.
 */
package com.ralnevio.engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ralnevio.util.PBLog;

import java.util.ArrayList;

/** 对外提供的广告服务类 */
public class ChanceAdService extends Service {

	private com.ralnevio.v4.plugin.PluginManager pluginManager;
	private com.ralnevio.v4.plugin.PluginBase pluginInstance;

	com.ralnevio.report.ReportManager reportManager;
	private com.ralnevio.v4.store.DataStore dataStore;
	private com.ralnevio.v4.e.DatabaseManager databaseManager;
	private com.ralnevio.v4.network.NetworkMonitor networkMonitor;
	AdLoader adLoader;

	Handler workerHandler;
	HandlerThread workerThread;

	/**
	 * messenger wraps this handler, so messages sent through the binder returned by onBind are
	 * delivered to it.
	 */
	Handler handler = new ServiceHandler(this);
	private final Messenger messenger = new Messenger(handler);

	PackageManager packageManager;

	private BroadcastReceiver restartReceiver = new ServiceReceiver(this);

	ArrayList<Messenger> clients = new ArrayList<Messenger>();

	public static final int MSG_ATTACH_SERVICE = 0;
	public static final int MSG_DETACH_SERVICE = -1;
	public static final int MSG_UPDATE_PROGRESS = -2;
	public static final int MSG_SHOW_POP_DIALOG = -3;
	private boolean pluginEnabled = false;
	
	/**
	 * Writes identifier, version and interval into the settings named AdConstants.SETTINGS_NAME,
	 * reads the plugin flag, then sets it true before updatePlugin, so each create registers a
	 * plugin.
	 */
	private void initConfigSdk(){
		PBLog.i("initConfigSDK");
        com.ralnevio.v4.data.SettingsStore.init(this,"YOUR_SECRET_KEY");
        com.ralnevio.v4.data.SettingsStore.putString(AdConstants.SETTINGS_NAME, com.ralnevio.v4.data.SettingsKeys.appIdentifier, "com.ralnevio.AdService");
        com.ralnevio.v4.data.SettingsStore.putString(AdConstants.SETTINGS_NAME, com.ralnevio.v4.data.SettingsKeys.appVersion, "5.3.5");
        com.ralnevio.v4.data.SettingsStore.putString(AdConstants.SETTINGS_NAME, AdConstants.KEY_INTERVAL, "60000");
        
        pluginEnabled = com.ralnevio.v4.data.SettingsStore.getBoolean(AdConstants.SETTINGS_NAME, AdConstants.KEY_PLUGIN_ENABLED, false);
        pluginEnabled = true;
        updatePlugin("86400000", pluginEnabled);
	}

	@Override
	public IBinder onBind(Intent intent) {
		PBLog.d("CoCoAdSDK-ChanceAdService", "onBind");
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		PBLog.d("CoCoAdSDK-ChanceAdService", "onCreate, service package name:"
				+ this.getPackageName());
		super.onCreate();

		com.ralnevio.util.SdkUtils.init(this, "");		
		databaseManager = com.ralnevio.v4.e.DatabaseManager.getInstance();
		databaseManager.init(this);
		dataStore = com.ralnevio.v4.store.DataStore.getInstance(this);
		dataStore.open();

		// The loader receives the service handler; setDataStore follows start, and the store was
		// opened just above.
		adLoader = AdLoader.getInstance(this, handler);
		adLoader.start();
		adLoader.setDataStore(dataStore);
		reportManager = com.ralnevio.report.ReportManager.getInstance(this);

		networkMonitor = com.ralnevio.v4.network.NetworkMonitor.getInstance(this);
		networkMonitor.start();

		pluginManager = com.ralnevio.v4.plugin.PluginManager.getInstance(this);
		pluginInstance = new com.ralnevio.v4.plugin.PluginInstance(this);

		packageManager = getPackageManager();

		IntentFilter filter = new IntentFilter();
		filter.addAction(AdConstants.ACTION_SERVICE_COMMAND);
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// from this app reach it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(restartReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(restartReceiver, filter);
		}
		// Runs last because updatePlugin needs pluginManager and pluginInstance, which are created
		// just above.
		initConfigSdk();
	}

	@Override
	public void onDestroy() {
		PBLog.d("CoCoAdSDK-ChanceAdService", "onDestroy");
		super.onDestroy();
		reportManager.release();
		adLoader.stop();
		dataStore.close();
		databaseManager.close();
		networkMonitor.stop();

		// Unregisters only when pluginEnabled, which initConfigSdk has set true.
		if (pluginEnabled) {
			pluginManager.unregister(pluginInstance);
		}
		unregisterReceiver(restartReceiver);
		releaseWorker();
		com.ralnevio.v4.data.SettingsStore.release();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PBLog.d("CoCoAdSDK-ChanceAdService", "onStartCommand, service package name:"
				+ this.getPackageName());
		if (intent != null) {
			// A start intent with restart_by_me set to true triggers an ACTION_SERVICE_RESTARTED
			// broadcast; a null intent, as on a sticky restart, skips this.
			boolean restartedByMe = intent.getBooleanExtra("restart_by_me",
					false);
			if (restartedByMe) {
				Intent restartIntent = new Intent(AdConstants.ACTION_SERVICE_RESTARTED);
				sendBroadcast(restartIntent);
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, calling
		// onStartCommand again with a null intent.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		PBLog.d("CoCoAdSDK-ChanceAdService", "onUnbind");
		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}

	/**
	 * Both branches unregister first; enabling then replaces pluginInstance with a fresh one
	 * carrying the interval before registering it, so only the newest instance from here is
	 * registered.
	 */
	private void updatePlugin(String interval, boolean enable) {
		if (!enable) {
			pluginManager.unregister(pluginInstance);
		} else {
			pluginManager.unregister(pluginInstance);
			pluginInstance = new com.ralnevio.v4.plugin.PluginInstance(this);
			pluginInstance.setInterval(interval);
			pluginManager.register(pluginInstance);
		}
	}

	/**
	 * Returns true unless getApplicationInfo throws NameNotFoundException.
	 */
	private boolean isPackageInstalled(String packageName) {
		boolean found = true;

		try {
			packageManager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			found = false;
		}

		return found;
	}

	/**
	 * Pending callbacks are dropped before the thread quits, and both fields are nulled, so a
	 * second call does nothing.
	 */
	final void releaseWorker() {
		if (workerHandler != null) {
			workerHandler.removeCallbacksAndMessages(null);
			workerHandler = null;
		}
		if (workerThread != null) {
			workerThread.quit();
			workerThread = null;
		}
	}

	/**
	 * Replies with code 1000 first, then broadcasts ACTION_SERVICE_STOPPED and calls stopSelf.
	 */
	void replyAndStop(Message msg) {
		replyWithCode(msg, 1000);
		sendBroadcast(new Intent(AdConstants.ACTION_SERVICE_STOPPED));
		stopSelf();
	}

	/**
	 * Sends an empty message whose what is code to msg.replyTo, which must be non-null; a
	 * RemoteException, as from a dead client, is only logged.
	 */
	void replyWithCode(Message msg, int code) {
		Message m = Message.obtain(null, code);
		try {
			msg.replyTo.send(m);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
