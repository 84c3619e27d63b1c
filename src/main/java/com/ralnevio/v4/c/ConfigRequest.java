/*
 * Describes the GET request for the remote ad config and applies its answer; start2 fetches at
 * once and schedules itself to run again an hour later through StartTask.
 */
package com.ralnevio.v4.c;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralnevio.v4.l.BaseRequest;

public class ConfigRequest extends BaseRequest {
	private String pid = null;
	public void setPid(String pid) {
		this.pid = pid;
	}
	@Override
	public HttpEntity getEntity(final Context context)
			throws UnsupportedEncodingException {
		return null;
	}
	@Override
	public void getParams(Bundle outParams) {
		if (!TextUtils.isEmpty(pid)) {
			outParams.putString("pid", pid);
		}
	}
	@Override
	public String getUrl() {
		return AdUrls.configUrl;
	}
	/**
	 * The response maps app version names to configs; only the entry for this app's versionName is
	 * loaded, and with no such entry nothing changes.
	 */
	static void applyConfig(Context context, String json) throws JSONException, PackageManager.NameNotFoundException {
		JSONObject root = new JSONObject(json);
		String vname = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		if (root.has(vname)) {
			JSONObject settings = root.getJSONObject(vname);
			ConfigManager.getInstance().load(settings);
		}
	}
	
	static boolean started = false;
	public static void start2(final Context context, final String pid) {
		if (!started) {
			started = true;
			// new Handler() binds to the calling thread's Looper, so start2 must run on a thread
			// that has one; the started flag keeps repeated calls from stacking schedules.
			new Handler().postDelayed(new StartTask(context, pid), 60*60*1000L);
			new FetchTask(pid, context).start();
		}
	}
}
