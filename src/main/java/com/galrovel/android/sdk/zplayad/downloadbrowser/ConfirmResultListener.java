/*
 * Acts on the confirm dialog's answer for an .apk URL found by DownloadStartListener. On true it
 * stores the URL on that listener's entity and starts the download. On false it sends the decline
 * report instead.
 */
package com.galrovel.android.sdk.zplayad.downloadbrowser;

import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.util.download.DownloadHelper;

class ConfirmResultListener implements AdDialogs.ConfirmCallback {
	final DownloadStartListener outer;

	final String url;

	ConfirmResultListener(DownloadStartListener outer, String url) {
		this.outer = outer;
		this.url = url;
	}

	@Override
	public void confirm(boolean yes) {
		if (yes) {
			AdLog.debug("DownloadAPkBrowserHandler",
					"指向一个apk文件，开始进行下载...");
			outer.entity.setDownloadUrl(url);
			DownloadHelper.start(outer.activity,
					outer.entity);
		} else {
			AdDialogs.reportDownloadDeclined(outer.activity,
					outer.entity);
		}

	}
}
