/*
 * Fixed list of four HTTP host addresses, re-exported by BackupHosts.
 */
package com.lenovo.lps.reaper.sdk.logging;

public final class HostList {
	public static final String[] hosts = { "http://203.0.113.1",
			"http://203.0.113.2", "http://203.0.113.3", "http://203.0.113.4" };
}
