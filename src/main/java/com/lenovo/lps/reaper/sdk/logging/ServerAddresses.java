/*
 * A single fixed HTTP host address, re-exported by HostAliases.
 */
package com.lenovo.lps.reaper.sdk.logging;

public final class ServerAddresses {
	public static final String[] hosts = { "http://203.0.113.5" };
}
