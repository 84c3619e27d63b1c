package com.ralnevio.v4.data;

public class CacheKeys {
	/** The key of a synced value in coco_data_config: "appId_group.name". */
	public static String buildKey(String appId, String key) {
		// For example, appId "42" and key "plugin.enabled" give "42_plugin.enabled".
		return appId + "_" + key;
	}
}
