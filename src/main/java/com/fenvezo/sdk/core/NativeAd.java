/*
 * Turns one ad's native-material JSON into the two parts the rest of the code needs. One is a
 * click payload {url, extra}, where extra holds action, package, title, id and the download,
 * install and activate URL lists. The other is the array of impression URLs, which
 * reportImpressions pings on a new thread.
 */
package com.fenvezo.sdk.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd {

	JSONArray impressionUrls = new JSONArray();
	private JSONObject clickData = new JSONObject();

	public void parseAd(JSONObject jsonObject) {
		try {
			// optString gives "" for a missing key. opt and optJSONArray give null, and org.json's
			// put with a null value drops the key. So an ad without AppDownload has no "durl" in
			// extra.
			clickData.put("url", jsonObject.optString("Click_url"));
			clickData.put("extra",
					new JSONObject().put("act",
							jsonObject.opt("Interaction_type"))
							.put("pkg", jsonObject.optString("Package"))
							.put("title", jsonObject.optString("AppName"))
							.put("adid", jsonObject.opt("Id"))
							.put("durl", jsonObject.optJSONArray("AppDownload"))
							.put("iurl", jsonObject.optJSONArray("AppInstall"))
							.put("aurl", jsonObject.optJSONArray("AppActive")));
		} catch (JSONException e) {	}

		impressionUrls = jsonObject.optJSONArray("Impression_log_url");
		// A missing or non-array Impression_log_url becomes an empty array, so callers can always
		// loop over it.
		if (impressionUrls == null) {
			impressionUrls = new JSONArray();
		}
	}

	public JSONObject getClickData() {
		return clickData;
	}

	public JSONArray getImpressionUrls() {
		return impressionUrls;
	}

	public void reportImpressions(Context ctx) {
		new Thread(new ImpressionLogTask(this, ctx)).start();
	}
}
