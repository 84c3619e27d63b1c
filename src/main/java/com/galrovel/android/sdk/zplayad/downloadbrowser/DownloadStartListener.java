package com.galrovel.android.sdk.zplayad.downloadbrowser;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.DownloadListener;

import com.galrovel.android.sdk.zplayad.core.AdLog;
import com.galrovel.android.sdk.zplayad.core.download.ApkDownloader;
import com.galrovel.android.sdk.zplayad.core.net.NetworkChecker;

final class DownloadStartListener implements DownloadListener {

	final Dialog dialog;
	final Activity activity;
	final com.galrovel.android.sdk.zplayad.entity.AdEntity entity;

	DownloadStartListener(Activity activity,
			com.galrovel.android.sdk.zplayad.entity.AdEntity entity,Dialog dialog) {
		this.activity = activity;
		this.entity = entity;
		this.dialog = dialog;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype,
			long contentLength) {
		AdLog.log("DownloadAPkBrowserHandler", "点击了一个下载链接：" + url);
		String filePostfix = com.galrovel.android.sdk.zplayad.core.download.UrlHelper.getFileSuffix(url);

		AdLog.log("DownloadAPkBrowserHandler", "链接指向的文件后缀为："
				+ filePostfix);

		if (filePostfix.trim().toLowerCase()
				.equals("apk")) {
			if (NetworkChecker.isWifi(activity)) {
				AdLog.log("DownloadAPkBrowserHandler", "指向一个apk文件，开始进行下载...");
				entity.setDownloadUrl(url);
				ApkDownloader.start(activity,entity);
				dialog.dismiss();

			} else {
				AdDialogs.showConfirmDialog(
						activity,
						new ConfirmResultListener(this,url));
				dialog.dismiss();
			}
		} else {
			AdLog.log("DownloadAPkBrowserHandler", "非指向一个apk文件，不进行任何处理...");

		}

	}

}
