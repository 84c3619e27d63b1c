/*
 * Turns pending record counts for two levels into per-send batch multipliers. Each count is
 * rounded to blocks of 300 and capped by a maximum factor. Then level 0 gets one added, and level
 * 1 is multiplied by 1.3 and truncated. calc uses fixed caps of 2 and 6; calcForMMOnlineUA takes
 * its caps from SendTuning, based on the send interval.
 */
package com.lenovo.lps.reaper.sdk.logging;

public final class SendBatchCalculator {
	public static int[] calc(int level0Batch, int level1Batch) {
		// 最大扩展2倍
		int maxExpandBatchLevel0 = 2;
		// 最大扩展6倍
		int maxExpandBatchLevel1 = 6;
		// 获取最大扩展的批次
		int[] defaultExpandBatch = { maxExpandBatchLevel0,
				maxExpandBatchLevel1 };

		if (level0Batch % 300 > 0) {
			level0Batch = level0Batch / 300 + 1;
		} else {
			level0Batch = level0Batch / 300;
		}
		defaultExpandBatch[0] = Math
				.min(level0Batch, defaultExpandBatch[0]);

		// Level 1 rounds up only when more than 10 records spill past a block, e.g. 610 gives 2
		// and 611 gives 3.
		if (level1Batch % 300 > 10) {
			level1Batch = level1Batch / 300 + 1;
		} else {
			level1Batch = level1Batch / 300;
		}
		
		defaultExpandBatch[1] = Math
				.min(level1Batch, defaultExpandBatch[1]);
		 
		// 上报时分别增加1组和1.3倍
        defaultExpandBatch[0] += 1;
        // E.g. calc(650, 620): 650 gives 3, capped to 2, plus 1 is 3; 620 gives 3, and 3 * 1.3 =
        // 3.9 truncates to 3.
        defaultExpandBatch[1] = (int)(defaultExpandBatch[1] * 1.3);

		return defaultExpandBatch;
	}
	
	public static int[] calcForMMOnlineUA(int level0Batch, int level1Batch, long sendInterval) {

		// 初始值取1倍，大于30分钟取2倍，4H取4倍，16H取6倍
		int level0Factor = 1;
		int level1Factor = 1;

		// Whole minutes, truncated. An interval under one minute gives 0 and takes the last factor
		// pair, the same as intervals over 960 minutes. E.g. 60 minutes picks caps 1 and 2.
		long tMinute = sendInterval / (60 * 1000);

		if (tMinute >= 1 && tMinute <= 30) {
			level0Factor = SendTuning.sendBatchFactors[0];
			level1Factor = SendTuning.sendIntervalFactors[0];
		} else if (tMinute > 30 && tMinute <= 240) {
			level0Factor = SendTuning.sendBatchFactors[1];
			level1Factor = SendTuning.sendIntervalFactors[1];
		} else if (tMinute > 240 && tMinute <= 960) {
			level0Factor = SendTuning.sendBatchFactors[2];
			level1Factor = SendTuning.sendIntervalFactors[2];
		} else {
			level0Factor = SendTuning.sendBatchFactors[3];
			level1Factor = SendTuning.sendIntervalFactors[3];
		}

		// 获取最大扩展的批次
		int[] defaultExpandBatch = { level0Factor, level1Factor };

		if (level0Batch % 300 > 0) {
			level0Batch = level0Batch / 300 + 1;
		} else {
			level0Batch = level0Batch / 300;
		}

		defaultExpandBatch[0] = Math.min(level0Batch, defaultExpandBatch[0]);

		if (level1Batch % 300 > 10) {
			level1Batch = level1Batch / 300 + 1;
		} else {
			level1Batch = level1Batch / 300;
		}
		defaultExpandBatch[1] = Math.min(level1Batch, defaultExpandBatch[1]);

		// 上报时分别增加1组和1.3倍
		defaultExpandBatch[0] += 1;
		defaultExpandBatch[1] = (int) (defaultExpandBatch[1] * 1.3);

		return defaultExpandBatch;
	}
	
}
