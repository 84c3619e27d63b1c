/*
 * Picks one of two database file names using a boolean flag from the ReaperConfig singleton.
 */
package com.lenovo.lps.reaper.sdk.logging;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;

public final class DbConfig {
	public static String getDatabaseName() {
		final ReaperConfig rc = ReaperConfig.getInstance();
		return rc.isShenqi() ? "shenqi_reaper.db" : "lenovo_reaper.db";
	}
}
