/*
 * Formats the current local time as six HHmmss digits, e.g. 14:05:09 gives 140509. It uses one
 * shared SimpleDateFormat, so the method is synchronized.
 */
package com.lenovo.lps.reaper.sdk.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtil {

	private static final SimpleDateFormat FORMAT = new SimpleDateFormat(
			"HHmmss");

	public static synchronized String getCurrentTime() {
		return FORMAT.format(new Date());
	}

}
