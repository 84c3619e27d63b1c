/*
 * Keeps per-app remote configuration in step with a server, uploading at most once per sync
 * interval. One shared instance reads stored app config, common info and device info from
 * ConfigStore, builds a JSON request, gzips it and posts it through StatsClient.
 * SyncResponseHandler then writes the returned values and the sync time into the same shared
 * preferences file that needsSync reads, and calls the callback registered for the app. The stored
 * "coco_sync_time" decides when the next upload may run, and "coco_timestamp" from the last reply
 * is sent back on the next request.
 */
package com.ralnevio.v4.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class ConfigSyncManager {
	
	/**
	 * Also used as the log tag by SyncResponseHandler.
	 */
	static final String TAG = "CocoData_" + ConfigSyncManager.class.getSimpleName();

	/**
	 * 43,200,000 ms is 12 hours; a sync runs only when more than this has passed since the last
	 * recorded sync time.
	 */
	private static int SYNC_INTERVAL_MS = 43200000;

	private static final String SHARE_PREFS_NAME = "coco_data_config";

	/**
	 * Created lazily by getInstance and keeps the Context passed on that first call.
	 */
	private static ConfigSyncManager instance = null;

	private ConfigStore store = null;
	private Context context = null;

	/**
	 * Keyed by app id, so a later registration for the same id replaces the earlier callback; read
	 * by SyncResponseHandler after a successful reply.
	 */
	Map<String, ConfigCallback> callbacks = new HashMap<String, ConfigCallback>();

	private ConfigSyncManager(Context context) {
		this.context = context;
		this.store = ConfigStore.getInstance(context);
	}


	/**
	 * Lazy creation with a second null check under the class lock; later calls ignore their
	 * context argument and return the first instance.
	 */
	protected static ConfigSyncManager getInstance(Context context) {

		if (instance == null) {
			synchronized (ConfigSyncManager.class) {
				if (instance == null) {
					instance = new ConfigSyncManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Compresses everything readable from input into output in 1 KB chunks; closing the gzip
	 * stream also closes output.
	 */
	private static void gzipCopy(InputStream input, OutputStream output)
			throws Exception {
		GZIPOutputStream gzipstream = new GZIPOutputStream(output);
		byte[] buff = new byte[1024];
		int count;
		while ((count = input.read(buff, 0, buff.length)) != -1) {
			gzipstream.write(buff, 0, count);
		}
		// finish writes the gzip trailer, without which the compressed body would be incomplete.
		gzipstream.finish();
		gzipstream.flush();
		gzipstream.close();
	}

	private static byte[] gzip(byte[] bytes) throws Exception {
		byte[] zipedBytes = null;
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		gzipCopy(byteInputStream, byteOutputStream);
		// Read after gzipCopy has closed the stream; a ByteArrayOutputStream still returns its
		// bytes after close.
		zipedBytes = byteOutputStream.toByteArray();
		byteOutputStream.flush();
		byteOutputStream.close();
		byteInputStream.close();

		return zipedBytes;
	}

	/**
	 * True when no sync time is stored (0) or more than SYNC_INTERVAL_MS has passed; example: last
	 * sync at 1,000 and now 43,200,500 gives 43,199,500, not above 43,200,000, so false.
	 */
	private boolean needsSync() {
		boolean sync = true;
		long now = System.currentTimeMillis();
		long syncdate = getPrefs().getLong("coco_sync_time", 0);
		if (syncdate != 0) {
			try {
				if (now - syncdate > SYNC_INTERVAL_MS) {
					sync = true;
				} else {
					sync = false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				sync = false;

			}
			// Logged only when a sync time exists.
			Log.d(TAG, "sync=" + (sync ? "true" : "false"));
		}

		return sync;
	}

	protected SharedPreferences.Editor getEditor() {
		return getPrefs().edit();
	}

	/**
	 * Callers may call this often; the upload is skipped until the interval has passed.
	 */
	protected void syncIfNeeded(String appId) {
		if (needsSync())
			upload(appId);
	}

	protected void registerCallback(String appId, ConfigCallback callback) {
		callbacks.put(appId, callback);

	}

	protected void saveConfig(String appId, String key, String value) {
		store.put(appId, key, value);
	}

	protected SharedPreferences getPrefs() {
		return context.getSharedPreferences(SHARE_PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	protected void upload(String appId) {
		// The app's own identifier wins, and the common identifier is the fallback when the app
		// config has none.
		String commonId = store.getCommonInfo().get("identifier");
		String appIdentifier = store.getAppConfig(appId).get(
				SettingsKeys.appIdentifier.name());
		appIdentifier = appIdentifier == null ? commonId : appIdentifier;
		Map<String, String> config = store.getAppConfig(appId);
		// The identifier goes out as a top-level field, so it is taken out of the map that becomes
		// targetGroup.
		config.remove(SettingsKeys.appIdentifier.name());

		Map<String, String> params = new HashMap<String, String>();

		params.put("appId", appId);
		// Empty until a reply has supplied a timestamp; afterwards the one saved by
		// SyncResponseHandler.
		params.put("timestamp", getPrefs().getString("coco_timestamp", ""));
		params.put("sdk_version", "1.0.0");
		params.put("appIdentifier", appIdentifier);

		JSONObject jsonParams = new JSONObject(params);

		// If building either nested object fails, the error is logged and the request is still
		// sent without the missing part.
		try {
			JSONObject jsonConfig = new JSONObject(config);
			jsonParams.put("targetGroup", jsonConfig);
			JSONObject deviceInfo = new JSONObject(store.getDeviceInfo());
			jsonParams.put("device", deviceInfo);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		Header[] headers = new Header[1];
		// Tells the server the body is gzip-compressed.
		headers[0] = new BasicHeader("Content-Encoding", "gzip");

		ByteArrayEntity entity = null;
		try {
			byte[] zipedBytes = gzip(jsonParams.toString().getBytes("utf-8"));
			entity = new ByteArrayEntity(zipedBytes);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			// No request is sent and no sync time is written, so the next syncIfNeeded call tries
			// again.
			return;
		}

		// SyncResponseHandler records the sync time and stores the returned config.
		StatsClient.post(context, "/target/query", headers, entity,
				new SyncResponseHandler(this));
	}

	protected void onReset() {
	}

}
