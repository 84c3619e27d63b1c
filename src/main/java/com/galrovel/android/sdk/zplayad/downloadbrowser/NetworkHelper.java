/*
 * Turns the wifi check into a code: 0 when HttpRequest.isWifi reports wifi, and 1 in every other
 * case.
 */
package com.galrovel.android.sdk.zplayad.downloadbrowser;

import android.content.Context;

import com.galrovel.android.sdk.zplayad.util.net.HttpRequest;

public class NetworkHelper {

	/**
	 * 获取网络状态
	 * 
	 * @param context
	 * @return 0:wifi;1:流量;
	 */
	public static int getNetworkState(Context context) {
		return HttpRequest.isWifi(context) ? 0 : 1;
	}

}
