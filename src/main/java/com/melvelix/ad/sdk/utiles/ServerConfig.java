package com.melvelix.ad.sdk.utiles;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galrovel.android.sdk.zplayad.ads.splash.SplashAD;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The merge config: which network shows each ad type for an open app id.
 * Request: GET MERGE_CONFIG_URL?openAppId=<id>&adType=<type>.
 * Answer (200): {"errcode":"0","banner":"chance","interstitial":"galrovel"}; a network is "chance", "galrovel" or
 * anything else for off, and an errcode of "-1" or "-2" makes every ad use chance.
 * The values are kept in the SharedPreferences file "merge"; when the config can't be had, errcode becomes "-1".
 */
public class ServerConfig {
	public static final String MERGE_CONFIG_URL = "http://config.lead-merge.example/merge/config";
	private static final String TAG = "LeAD";

	public static String openAppid(Activity activity) {
		return SplashAD.openAppid(activity);
	}

	public static void JsonData(Activity activity, final String adType, final String openAppId) {
		// The preferences are fetched on the caller's thread. The request and the write run on a
		// new thread, so this returns before the config is stored.
		final SharedPreferences shared = activity.getSharedPreferences("merge", Context.MODE_PRIVATE);
		new Thread() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = shared.edit();
				try {
					// Only the open app id is URL-encoded; adType is appended as given.
					JSONObject json = new JSONObject(fetch(MERGE_CONFIG_URL + "?openAppId="
							+ URLEncoder.encode(openAppId, "UTF-8") + "&adType=" + adType));
					// A missing key is stored as null, which removes it from the file.
					editor.putString("banner", json.optString("banner", null));
					editor.putString("interstitial", json.optString("interstitial", null));
					// A missing errcode is stored as "".
					editor.putString("errcode", json.optString("errcode", ""));
				} catch (Exception e) {
					Log.i(TAG, "合并配置获取失败 " + e);
					// Any failure, including a status other than 200 or bad JSON, sets errcode to
					// "-1". Earlier banner and interstitial values stay in the file.
					editor.putString("errcode", "-1");
				}
				// commit writes synchronously on this worker thread.
				editor.commit();
			}
		}.start();
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting and reading may each take up to 15 s.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The whole body is collected before it is decoded as UTF-8. A multi-byte character
			// split across reads therefore stays intact.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Runs on success and on failure.
			connection.disconnect();
		}
	}
}
