/*
 * Handles the server reply to a config upload. On a 200 reply it flattens the "config" object into
 * preference keys built by CacheKeys, saves the server timestamp and the sync time, then notifies
 * the callback registered for the returned appId. Non-200 replies, parse errors and network
 * failures only record the sync time, so the next upload again waits a full interval.
 */
package com.ralnevio.v4.data;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.ralnevio.v4.http.JsonResponseHandler;

class SyncResponseHandler extends JsonResponseHandler {
	/**
	 * Gives access to the preferences editor and to the registered callbacks.
	 */
	final ConfigSyncManager owner;
	
	SyncResponseHandler(ConfigSyncManager owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, JSONObject response) {
		SharedPreferences.Editor editor = owner.getEditor();
		// A non-200 status here still counts as a sync attempt, so only the time is saved.
		if (statusCode != 200) {
			Log.d(ConfigSyncManager.TAG, "onSuccess statusCode=" + statusCode);
			// 写入本次更新时间
			editor.putLong("coco_sync_time", System.currentTimeMillis());
			editor.commit();
		} else {
			Log.d(ConfigSyncManager.TAG, "onSuccess");
			JSONObject config = null;
			String appId = null;
			String timestamp = null;
			try {
				// timestamp and appId are read separately, so a missing one stays null without
				// stopping the config parse.
				timestamp = response.getString("timestamp");
			} catch (Exception e) {
				Log.e(ConfigSyncManager.TAG, e.getMessage());
			}

			try {
				appId = response.getString("appId");
			} catch (Exception e1) {
				Log.e(ConfigSyncManager.TAG, e1.getMessage());
			}

			try {
				config = response.getJSONObject("config");
				if (config != null) {
					// Each entry is an array of objects with name and value; example: key "ui"
					// with [{"name":"color","value":"red"}] stores "red" under
					// CacheKeys.buildKey(appId, "ui.color").
					Iterator<String> i = config.keys();
					while(i.hasNext()) {
						String key = i.next();
						JSONArray array = config.getJSONArray(key);
						int len = array.length();
						for (int j = 0; j < len; j++) {
							JSONObject obj = (JSONObject) array.get(j);
							String realKey = CacheKeys.buildKey(appId, key + "." + obj.get("name"));
							Log.d(ConfigSyncManager.TAG, "cache key=" + realKey + ",value="
									+ obj.getString("value"));
							editor.putString(realKey, obj.getString("value"));
						}
					}

					// A blank or missing timestamp keeps the previously saved one.
					if (timestamp != null && timestamp.trim().length() > 0)
						editor.putString("coco_timestamp", timestamp);
					editor.putLong("coco_sync_time", System.currentTimeMillis());
					// Committed before the callback, so the callback can read the new values.
					editor.commit();
					// 再次读取对应的callbacks
					ConfigCallback callback = owner.callbacks.get(appId);
					if (config != null && callback != null)
						callback.onConfigUpdated();
				}
			} catch (Exception e) {
				// The same editor is committed here, so values put before the error are saved
				// along with the time.
				Log.e(ConfigSyncManager.TAG, e.getMessage());
				// 写入本次更新时间
				editor.putLong("coco_sync_time", System.currentTimeMillis());
				editor.commit();
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseBody,
			Throwable error) {
		// The time is still recorded, so the retry waits the full interval.
		Log.e(ConfigSyncManager.TAG, "onFailure statusCode = " + statusCode);
		SharedPreferences.Editor editor = owner.getEditor();
		// 写入本次更新时间
		editor.putLong("coco_sync_time", System.currentTimeMillis());
		editor.commit();
	}
	
}
