package com.galrovel.android.sdk.zplayad.downloadbrowser;

import com.galrovel.android.sdk.zplayad.entity.ADSize;

public class AdSizeUtil {

	/**
	 * 获取适合的宽高
	 * 
	 * @param adWidth
	 *            实际广告宽
	 * @param adHeight
	 *            实际广告高
	 * @param screenWidth
	 *            实际屏幕宽
	 * @param screenHeight
	 *            实际屏幕高
	 * @return ADSize 返回为广告应该展示的尺寸
	 */

	public static ADSize fitSize(int adWidth, int adHeight, int screenWidth,
			int screenHeight) {
		// takeSize 广告实际占用的屏幕宽高
		ADSize takeSize = null;
		// Ads that already fit are kept at their own size and are never enlarged.
		if (adWidth <= screenWidth && adHeight <= screenHeight) {
			takeSize = new ADSize(adWidth, adHeight);
		} else {
			// Otherwise the aspect ratio is kept, scaling by screen height if that fits, else by
			// width. For a 1000x500 ad on 720x1280, 1280*2=2560 > 720, so the result is 720x360.
			float scale = adWidth * 1f / adHeight;
			int fitWidth = (int) (screenHeight * scale);
			if (fitWidth <= screenWidth) { // 按屏幕高度缩放
				takeSize = new ADSize(fitWidth, screenHeight);
			} else {// 按屏幕宽度缩放
				takeSize = new ADSize(screenWidth, (int) (screenWidth / scale));
			}
		}
		return takeSize;
	}

}
