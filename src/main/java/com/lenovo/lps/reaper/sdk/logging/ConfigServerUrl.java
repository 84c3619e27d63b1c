/*
 * Picks the configuration server URL once, at class load. It switches to a second URL when the
 * sanitized manufacturer name equals a fixed value.
 */
package com.lenovo.lps.reaper.sdk.logging;

import android.os.Build;

public final class ConfigServerUrl {

	public static final String CONFIG_URL = selectConfigUrl();

	private static String selectConfigUrl() {
		String url = "http://config.reports-one.example";
		if ("ZUK".equals(CommonUtils.sanitizeString(Build.MANUFACTURER))) {
			url = "http://config.reports-two.example";
		}
		return url;
	}
}
