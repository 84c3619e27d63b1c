/*
 * Two report levels: LV0 has ordinal 0 and LV1 has ordinal 1.
 */
package com.lenovo.lps.reaper.sdk.logging;

public enum LogLevel {
	LV0, LV1
}
