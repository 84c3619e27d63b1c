package com.galrovel.android.sdk.zplayad.downloadbrowser;

import android.content.Context;

import com.galrovel.android.sdk.zplayad.core.util.DeviceUtil;

public class NetworkHelper {

	/**
	 * 获取网络状态
	 * 
	 * @param context
	 * @return 0:wifi;1:流量;
	 */
	public static int getNetworkState(Context context) {
		return DeviceUtil.isWifiConnected(context) ? 0 : 1;
	}

}
