/*
 * Exposes the HostList host array under a second class name.
 */
package com.lenovo.lps.reaper.sdk.logging;

public final class BackupHosts {

	public static final String[] hosts = HostList.hosts;
}
