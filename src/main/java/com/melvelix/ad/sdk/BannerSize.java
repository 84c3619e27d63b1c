/*
 * Extends the galrovel ADSize with three preset sizes of type 1 (320x50, 728x90 and 468x60). Both
 * constructors pass width, height and an optional type straight to ADSize.
 */
package com.melvelix.ad.sdk;

import com.galrovel.android.sdk.zplayad.entity.ADSize;

public  class BannerSize extends ADSize {

	public static final BannerSize BANNER_SIZE_320_50_DIP = new BannerSize(320,
			50, 1);

	public static final BannerSize BANNER_SIZE_728_90_DIP = new BannerSize(728,
			90, 1);

	public static final BannerSize BANNER_SIZE_468_60_DIP = new BannerSize(468,
			60, 1);

	  public BannerSize(int width, int height) {
		super(width, height);
	}
	
	  public BannerSize(int width, int height, int type) {
		super(width, height, type);
	}
}
