package com.galrovel.android.sdk.zplayad.downloadbrowser;

import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.util.device.DeviceInfo;

public class TerminalTypeUtil {

	/**
	 * 终端类型判定
	 * 
	 * @param width
	 *            屏幕宽度
	 * @param height
	 *            屏幕高度
	 * @param density
	 *            屏幕 density
	 * @return 1:平板 ； 0:手机
	 */
	public static int getTerminalType(int width, int height, float density) {
		/**
		 * 当前屏幕尺寸
		 */
		int size = (int) DeviceInfo.getScreenInches(width, height, density);
		AdLog.debug("TerminalTypeHandler", "获取到的屏幕物理尺寸为:" + size);
		// Inches are truncated before the test, so 6.9 counts as a phone (0) and 7.0 or more as a
		// tablet (1).
		if (size >= 7) {
			return 1;
		}
		return 0;
	}

}
