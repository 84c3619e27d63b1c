/*
 * A Runnable that pings every URL in a stored ad record's "impression" array.
 * NativeAds.setAdImpression starts it on a new thread for each matching ad.
 */
package com.fenvezo.sdk.core;

import android.content.Context;

import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ImpressionReportTask implements Runnable {
	final NativeAds nativeAds;
	final JSONObject adJson;
	final Context context;
	ImpressionReportTask(NativeAds nativeAds, JSONObject adJson, Context context){
		this.nativeAds=nativeAds;
		this.adJson=adJson;
		this.context=context;
	}
	@Override
	public void run() {
		try {
			// A missing "impression" key, or any failing element, throws JSONException. That ends
			// the loop, so the URLs after that point are not pinged.
			JSONArray impressionArray = adJson.getJSONArray("impression");
			for(int i=0;i<impressionArray.length();i++){
				HttpUtils.pingUrl(context, impressionArray.get(i).toString());
			}
		} catch (JSONException e) {
			Logger.logError(e);
		}
	}	
}
