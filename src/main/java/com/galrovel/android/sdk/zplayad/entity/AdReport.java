package com.galrovel.android.sdk.zplayad.entity;

/**
 * One ad event for AdReporter.
 */
public class AdReport {
	public final String appKey;
	public final String uuid;
	public final String requestId;
	public final String adId;
	public final int eventType;
	public final int format;
	public final int width;
	public final int height;
	public final String initBackData;
	public final String requestBackData;
	public final String displayTrackerUrl;
	public final String clickTrackerUrl;

	public AdReport(String appKey, String uuid, String requestId, String adId, int eventType, int format, int width,
			int height, String initBackData, String requestBackData, String displayTrackerUrl, String clickTrackerUrl) {
		this.appKey = appKey;
		this.uuid = uuid;
		this.requestId = requestId;
		this.adId = adId;
		this.eventType = eventType;
		this.format = format;
		this.width = width;
		this.height = height;
		this.initBackData = initBackData;
		this.requestBackData = requestBackData;
		this.displayTrackerUrl = displayTrackerUrl;
		this.clickTrackerUrl = clickTrackerUrl;
	}
}
