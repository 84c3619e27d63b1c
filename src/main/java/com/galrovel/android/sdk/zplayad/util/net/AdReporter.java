package com.galrovel.android.sdk.zplayad.util.net;

import android.content.Context;

import com.galrovel.android.sdk.zplayad.api.Endpoints;
import com.galrovel.android.sdk.zplayad.entity.AdReport;

/**
 * Sends an ad event (0 show, 1 click, 6 download declined) to the tracker; the answer is not read.
 */
public class AdReporter {

	public static void report(Context context, AdReport report) {
		HttpRequest request = new HttpRequest(Endpoints.Urls.getReportUrl(), context);
		request.addParam("appKey", report.appKey);
		request.addParam("uuid", report.uuid);
		request.addParam("requestId", report.requestId);
		request.addParam("adId", report.adId);
		request.addParam("eventType", report.eventType);
		request.addParam("format", report.format);
		request.addParam("width", report.width);
		request.addParam("height", report.height);
		request.addParam("initBackData", report.initBackData);
		request.addParam("requestBackData", report.requestBackData);
		request.addParam("displayTrackerUrl", report.displayTrackerUrl);
		request.addParam("clickTrackerUrl", report.clickTrackerUrl);
		request.request(null);
	}
}
