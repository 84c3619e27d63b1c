/*
 * Posts this device's identity and app details as a UTF-8 form to the configured device-id sync
 * URL. On an HTTP 200 reply it stores the "did" value from the JSON body back into ReaperConfig.
 * execute builds a fresh client for each call and hands the body to processResponse. The synced
 * flag turns later calls into no-ops once one exchange has succeeded. An unknown host is recorded
 * on the config instead of being logged.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;

import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class DeviceIdSyncWithServerTask extends BackgroundTask {

	/**
	 * Set after a 200 reply has been handled. It is per instance and never cleared, so once set
	 * every later execute returns at once.
	 */
	private boolean synced = false;

	/**
	 * Zero retries, and no retry of requests already sent, so a failed attempt goes straight to
	 * the catch blocks. The next execute call acts as the retry.
	 */
	private DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
			0, false);

	/**
	 * Expects a JSON object with a string "did". A missing key or an unparsable body throws inside
	 * and is only logged, which leaves the stored device id unchanged.
	 */
	private void processResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String did = jsonObject.getString("did");
			ReaperConfig.getInstance().setDeviceId(did);
		} catch (Exception e) {
			DebugLog.errorAlways("DeviceIdSyncWithServerTask",
					"process response fail. " + e.getMessage());
		}
	}

	@Override
	public void execute() {
		if (synced) {
			return;
		}
		ReaperConfig config = ReaperConfig.getInstance();
		DebugLog.info("DeviceIdSyncWithServerTask", "add device id sync task.");
		DebugLog.info("DeviceIdSyncWithServerTask", config.getDeviceIdSyncUrl());

		DefaultHttpClient httpClient = null;
		HttpPost request = null;
		HttpResponse response = null;
		int statusCode = 0;
		String responseBody = null;
		try {
			// The same NetworkSettings timeout is used for both the socket read and the connect
			// phase.
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParams,
					NetworkSettings.getInstance().getTimeout());
			HttpConnectionParams.setConnectionTimeout(httpParams,
					NetworkSettings.getInstance().getTimeout());
			httpClient = new DefaultHttpClient(httpParams);
			httpClient.setHttpRequestRetryHandler(retryHandler);

			request = new HttpPost();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("", config.getSdkVersion()));
			params.add(new BasicNameValuePair("did", config.getDeviceId()));
			params.add(new BasicNameValuePair("didt", config.getDeviceIdType()));
			params.add(new BasicNameValuePair("appkey", config.getAppKey()));
			params.add(new BasicNameValuePair("vname", config.getVersionName()));
			// The version code is sent as its decimal text, so 42 becomes "42".
			params.add(new BasicNameValuePair("vcode", String.valueOf(config
					.getVersionCode())));
			params.add(new BasicNameValuePair("channel", config.getChannel()));
			params.add(new BasicNameValuePair("", config.getOsVersion()));
			params.add(new BasicNameValuePair("lang", config.getLanguage()));
			params.add(new BasicNameValuePair("country", config.getCountry()));
			params.add(new BasicNameValuePair("", config.getDeviceModel()));
			params.add(new BasicNameValuePair("manu", config.getManufacturer()));
			params.add(new BasicNameValuePair("reso", config.getResolution()));

			// The form is URL-encoded with UTF-8, so non-ASCII values are percent-encoded.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);
			request.setURI(URI.create(config.getDeviceIdSyncUrl()));
			// Asks the server to close the connection after replying. The connection manager is
			// shut down in finally either way.
			request.addHeader("Connection", "close");

			response = httpClient.execute(request);
			statusCode = response.getStatusLine().getStatusCode();

			// Only 200 counts as success. Any other status, other 2xx codes included, is logged
			// and leaves synced false, so a later execute tries again.
			if (statusCode == HttpStatus.SC_OK) {
				responseBody = EntityUtils.toString(response.getEntity());
				processResponse(responseBody);
				synced = true;
				DebugLog.debug("DeviceIdSyncWithServerTask",
						"DeviceIdSyncWithServerTask Success: " + responseBody);
			} else {
				DebugLog.warn("DeviceIdSyncWithServerTask",
						"DeviceIdSyncWithServerTask fail, status code: "
								+ statusCode);
			}

		} catch (UnknownHostException e) {
			// A DNS failure is flagged on the config rather than logged, and synced stays false.
			ReaperConfig.getInstance().setUnknownHost(true);
		} catch (Exception e) {
			DebugLog.error("DeviceIdSyncWithServerTask",
					"DeviceIdSyncWithServerTask fail.", e);
		} finally {
			// Runs on every path, exceptions included. httpClient is null only if building the
			// params or the client threw.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

	}
}
