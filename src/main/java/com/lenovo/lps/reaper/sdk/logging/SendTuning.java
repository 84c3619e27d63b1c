package com.lenovo.lps.reaper.sdk.logging;

public final class SendTuning {
	/**
	 * factors per send interval range: 1min-30min,30min-4H,4H-16H,otherwise
	 */
	public static final int[] sendBatchFactors = { 1, 1, 2, 2 };
	/**
	 * These serve as the level-1 caps. Both arrays are indexed 0 to 3 by interval range, so each
	 * needs four entries.
	 */
	public static final int[] sendIntervalFactors = { 1, 2, 4, 6 };
}
