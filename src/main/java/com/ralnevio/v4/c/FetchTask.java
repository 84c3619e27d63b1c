/*
 * Background thread that fetches the remote config with a GET request and hands the response text
 * to ConfigRequest.applyConfig.
 */
package com.ralnevio.v4.c;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralnevio.exception.PBException;
import com.ralnevio.v4.f.NetworkClient;

import org.json.JSONException;

final class FetchTask extends Thread {
	final String pid;
	final Context context;
	FetchTask(String pid, Context context) {
		this.pid = pid;
		this.context = context;
	}
	@Override
	public void run() {
		ConfigRequest request = new ConfigRequest();
		request.setPid(pid);
		
		// The query is the string getGetMethodUrl builds for this context, appended to the config
		// URL.
		String url = request.getUrl() + request.getGetMethodUrl(context);
		// Network, JSON or package-lookup failures are only printed, and the previously loaded
		// config stays in use.
		try {
			String responseStr = NetworkClient.getInstance(context).request(String.class, url, "GET", null);
			try {
				ConfigRequest.applyConfig(context, responseStr);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} catch (PBException e) {
			e.printStackTrace();
		}
	}
}
