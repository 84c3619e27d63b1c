/*
 * Reacts to downloads started inside the browser dialog. It handles only URLs whose suffix is
 * "apk", ignoring case and surrounding spaces. On wifi the download starts at once; otherwise a
 * confirm dialog decides. In both cases the browser dialog is dismissed, and any other file is
 * only logged.
 */
package com.galrovel.android.sdk.zplayad.downloadbrowser;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.DownloadListener;

import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.util.download.DownloadHelper;
import com.galrovel.android.sdk.zplayad.util.net.HttpRequest;

final class DownloadStartListener implements DownloadListener {

	final Dialog dialog;
	/**
	 * ConfirmResultListener reads activity and entity after the user answers, which is why these
	 * fields are package-private.
	 */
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
		AdLog.debug("DownloadAPkBrowserHandler", "点击了一个下载链接：" + url);
		String filePostfix = DownloadHelper.getFileSuffix(url);

		AdLog.debug("DownloadAPkBrowserHandler", "链接指向的文件后缀为："
				+ filePostfix);

		// For example, a suffix of " APK " still matches after trimming and lower-casing.
		if (filePostfix.trim().toLowerCase()
				.equals("apk")) {
			if (HttpRequest.isWifi(activity)) {
				AdLog.debug("DownloadAPkBrowserHandler", "指向一个apk文件，开始进行下载...");
				// The URL must be put on the entity first, because DownloadHelper.start receives
				// only the activity and the entity.
				entity.setDownloadUrl(url);
				DownloadHelper.start(activity,entity);
				dialog.dismiss();

			} else {
				// The URL travels inside ConfirmResultListener, so the entity is not changed until
				// the user confirms.
				AdDialogs.showConfirmDialog(
						activity,
						new ConfirmResultListener(this,url));
				dialog.dismiss();
			}
		} else {
			AdLog.debug("DownloadAPkBrowserHandler", "非指向一个apk文件，不进行任何处理...");

		}

	}

}
