/*
 * Two server type constants: Domain has ordinal 0 and Http has ordinal 1.
 */
package com.lenovo.lps.reaper.sdk.logging;

public enum ServerType {
	Domain, Http
}
