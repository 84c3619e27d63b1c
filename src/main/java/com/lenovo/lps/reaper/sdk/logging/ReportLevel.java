/*
 * Report level ordinal, copied from DefaultLevelHolder at class load, which is 1.
 */
package com.lenovo.lps.reaper.sdk.logging;

public final class ReportLevel {
	public static final int level = DefaultLevelHolder.level;
}
