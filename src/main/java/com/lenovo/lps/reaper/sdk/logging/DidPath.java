/*
 * Returns one of two fixed file paths, chosen by a flag from the ReaperConfig singleton.
 */
package com.lenovo.lps.reaper.sdk.logging;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;

public final class DidPath {
	public static String getDidPath() {
		final ReaperConfig rc = ReaperConfig.getInstance();
		return rc.isShenqi() ? "/.ZUKReaper/did" : "/.LenovoReaper/did";
	}
}
