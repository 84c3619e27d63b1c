package com.lenovo.lps.reaper.sdk.logging;

public final class SendBatchCalculator {
	public static int[] calc(int diseaseBatch, int crashBatch) {
		// 最大扩展2倍
		int maxExpandBatchDisease = 2;
		// 最大扩展6倍
		int maxExpandBatchCrash = 6;
		// 获取最大扩展的批次
		int[] defaultExpandBatch = { maxExpandBatchDisease,
				maxExpandBatchCrash };

		if (diseaseBatch % 300 > 0) {
			diseaseBatch = diseaseBatch / 300 + 1;
		} else {
			diseaseBatch = diseaseBatch / 300;
		}
		defaultExpandBatch[0] = Math
				.min(diseaseBatch, defaultExpandBatch[0]);

		if (crashBatch % 300 > 10) {
			crashBatch = crashBatch / 300 + 1;
		} else {
			crashBatch = crashBatch / 300;
		}
		
		defaultExpandBatch[1] = Math
				.min(crashBatch, defaultExpandBatch[1]);
		 
		// 上报时分别增加1组和1.3倍
        defaultExpandBatch[0] += 1;
        defaultExpandBatch[1] = (int)(defaultExpandBatch[1] * 1.3);

		return defaultExpandBatch;
	}
	
	public static int[] calcForMMOnlineUA(int diseaseBatch, int crashBatch, long sendInterval) {

		// 初始值取1倍，大于30分钟取2倍，4H取4倍，16H取6倍
		int diseaseFactor = 1;
		int crashFactor = 1;

		long tMinute = sendInterval / (60 * 1000);

		if (tMinute >= 1 && tMinute <= 30) {
			diseaseFactor = SendTuning.sendBatchFactors[0];
			crashFactor = SendTuning.sendIntervalFactors[0];
		} else if (tMinute > 30 && tMinute <= 240) {
			diseaseFactor = SendTuning.sendBatchFactors[1];
			crashFactor = SendTuning.sendIntervalFactors[1];
		} else if (tMinute > 240 && tMinute <= 960) {
			diseaseFactor = SendTuning.sendBatchFactors[2];
			crashFactor = SendTuning.sendIntervalFactors[2];
		} else {
			diseaseFactor = SendTuning.sendBatchFactors[3];
			crashFactor = SendTuning.sendIntervalFactors[3];
		}

		// 获取最大扩展的批次
		int[] defaultExpandBatch = { diseaseFactor, crashFactor };

		if (diseaseBatch % 300 > 0) {
			diseaseBatch = diseaseBatch / 300 + 1;
		} else {
			diseaseBatch = diseaseBatch / 300;
		}

		defaultExpandBatch[0] = Math.min(diseaseBatch, defaultExpandBatch[0]);

		if (crashBatch % 300 > 10) {
			crashBatch = crashBatch / 300 + 1;
		} else {
			crashBatch = crashBatch / 300;
		}
		defaultExpandBatch[1] = Math.min(crashBatch, defaultExpandBatch[1]);

		// 上报时分别增加1组和1.3倍
		defaultExpandBatch[0] += 1;
		defaultExpandBatch[1] = (int) (defaultExpandBatch[1] * 1.3);

		return defaultExpandBatch;
	}
	
}
