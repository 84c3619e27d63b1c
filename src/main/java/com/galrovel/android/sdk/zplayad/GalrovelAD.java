package com.galrovel.android.sdk.zplayad;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.galrovel.android.sdk.zplayad.api.Endpoints;
import com.galrovel.android.sdk.zplayad.interf.InitCallBack;
import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.util.app.AppInfo;
import com.galrovel.android.sdk.zplayad.util.device.DeviceInfo;
import com.galrovel.android.sdk.zplayad.util.net.AdRequestCallback;
import com.galrovel.android.sdk.zplayad.util.net.HttpRequest;
import com.galrovel.android.sdk.zplayad.util.prefs.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK init: registers the app key with the ad server and keeps what the ads send back with each
 * request (uuid, initBackData) and the banner refresh interval (bInterval, seconds).
 */
public class GalrovelAD {

	/**
	 * Pending init callbacks mapped to their activity. A callback fires only while its entry is
	 * present. The first response or destoryAD removes it.
	 */
	private static final Map<InitCallBack, Activity> pending = new HashMap<InitCallBack, Activity>();

	/**
	 * 初始化，结果在主线程回调
	 */
	public static void init(final Activity activity, String appKey, final InitCallBack callBack) {
		// Stored before the request, so these values are kept even if init fails.
		Prefs.putString(activity, "appKey", appKey);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		Prefs.putInt(activity, "screenWidth", metrics.widthPixels);
		Prefs.putInt(activity, "screenHeight", metrics.heightPixels);

		HttpRequest request = new HttpRequest(Endpoints.Urls.getInitUrl(), activity);
		request.addParam("appKey", appKey);
		request.addParam("packageName", AppInfo.getPackageName(activity));
		request.addParam("sdkVersion", "android1.3.0");
		request.addParam("osVersion", DeviceInfo.getOsVersion());
		// Registering the same callback twice replaces its activity. The first response removes
		// the entry, so the second response is dropped.
		pending.put(callBack, activity);
		request.request(new AdRequestCallback() {
			@Override
			public void onResponse(String response, String message) {
				if (pending.remove(callBack) != null) {
					// A null response counts as failure without calling save.
					callBack.onCallBack(response != null && save(activity, response));
				}
			}
		});
	}

	private static boolean save(Activity activity, String response) {
		try {
			JSONObject json = new JSONObject(response);
			String uuid = json.optString("uuid");
			// A missing or empty uuid means failure, and nothing is stored.
			if (uuid.length() == 0) {
				AdLog.warn("GalrovelAD", "初始化失败：" + response);
				return false;
			}
			Prefs.putString(activity, "uuid", uuid);
			Prefs.putString(activity, "initBackData", json.optString("initBackData"));
			// Falls back to -1 when bInterval is absent or not a number.
			Prefs.putInt(activity, "bInterval", json.optInt("bInterval", -1));
			return true;
		} catch (JSONException e) {
			AdLog.error("GalrovelAD", "初始化数据错误", e);
			return false;
		}
	}

	/**
	 * 页面销毁时调用：它未完成的初始化不再回调
	 */
	public static void destoryAD(Activity activity) {
		// Removes every entry mapped to this activity, so those callbacks never fire.
		pending.values().removeAll(Collections.singleton(activity));
	}
}
