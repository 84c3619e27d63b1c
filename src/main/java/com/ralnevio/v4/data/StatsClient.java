/*
 * Static HTTP helper that prefixes relative paths with a base URL chosen once, when the class
 * loads, by the SettingsStore debug flag, and posts through one shared HttpClient.
 */
package com.ralnevio.v4.data;

import android.content.Context;
import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import com.ralnevio.v4.http.HttpClient;
import com.ralnevio.http.ResponseHandler;

public class StatsClient {

	private static final String TAG = "CocoData_" + StatsClient.class.getSimpleName();

	private static String baseUrl = null;

	private static HttpClient client;

	static {
		if (SettingsStore.debug) {
			baseUrl = "http://192.168.15.39:3000";
		} else {
			baseUrl = "https://stats.example";
		}
		client = new HttpClient();
	}

	private static String buildUrl(String url) {
		// Plain concatenation, so paths must begin with "/", as "/target/query" does.
		String action = baseUrl + url;
		Log.d(TAG, action);
		return action;
	}

	public static void post(Context context, String url, Header[] headers,
			HttpEntity entity, ResponseHandler handler) {
		// Every body is sent with the gzip content type.
		client.post(context, buildUrl(url), headers, entity, "application/gzip", handler);
	}

}
