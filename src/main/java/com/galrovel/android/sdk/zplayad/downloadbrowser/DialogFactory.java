package com.galrovel.android.sdk.zplayad.downloadbrowser;

import android.app.Activity;
import android.app.Dialog;

public class DialogFactory {

	/**
	 * 无标题、全屏、透明背景的对话框
	 */
	public static Dialog create(Activity activity) {
		return new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
}
