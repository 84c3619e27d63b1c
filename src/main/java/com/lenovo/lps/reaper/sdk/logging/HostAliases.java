/*
 * Re-exports the single-entry host array from ServerAddresses.
 */
package com.lenovo.lps.reaper.sdk.logging;

public final class HostAliases {

	public static final String[] hosts = ServerAddresses.hosts;
}
