/*
 * Picks the report server URL once, at class load. It switches to a second URL for one sanitized
 * manufacturer name.
 */
package com.lenovo.lps.reaper.sdk.logging;

import android.os.Build;

public final class FsrServerUrl {

	public static final String URL = selectFsrUrl();

	private static String selectFsrUrl() {
		String url = "http://reports-one.example";
		if ("ZUK".equals(CommonUtils.sanitizeString(Build.MANUFACTURER))) {
			url = "http://reports-two.example";
		}
		return url;
	}
}
