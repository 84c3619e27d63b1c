package com.fenvezo.sdk.util;

import android.app.Activity;
import android.webkit.DownloadListener;

import org.json.JSONObject;

/**
 * 落地页中的下载链接：交给系统下载并上报下载监测
 */
public class FileDownloadListener implements DownloadListener {

	final Activity activity;
	final JSONObject extra;

	public FileDownloadListener(Activity activity, JSONObject extra) {
		this.activity = activity;
		this.extra = extra;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Logger.log("FileDownloadListener.onDownloadStart", url, mimetype);
		// userAgent, contentDisposition, mimetype and contentLength are ignored. The notification
		// title and durl trackers come from extra.
		HttpUtils.download(activity, url, extra);
	}
}
