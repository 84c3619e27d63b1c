/*
 * Holds LogLevel.LV1 as its ordinal int, which is 1.
 */
package com.lenovo.lps.reaper.sdk.logging;

public final class DefaultLevelHolder {
	public static final int level = LogLevel.LV1.ordinal();
}
