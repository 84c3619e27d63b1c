/*
 * Runs on a separate thread started by NativeAd.reportImpressions. It sends a ping, through
 * HttpUtils.pingUrl, to each URL in the ad's impression list.
 */
package com.fenvezo.sdk.core;

import android.content.Context;

import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

import org.json.JSONException;

final class ImpressionLogTask implements Runnable {

	final NativeAd nativeAd;
	final Context context;

	ImpressionLogTask(NativeAd nativeAd, Context context) {
		this.nativeAd = nativeAd;
		this.context = context;
	}

	@Override
	public void run() {
		// The array is read when the task runs, not when it is created. The try is inside the
		// loop, so a bad entry skips only that one URL.
		for (int i = 0; i < this.nativeAd.impressionUrls.length(); i++) {
			try {
				HttpUtils.pingUrl(this.context,
						this.nativeAd.impressionUrls.get(i).toString());
			} catch (JSONException e) {
				Logger.logError(e);
			}
		}
	}
}
