package com.fenvezo.sdk;

/**
 * 广告位描述：广告位类型(4开屏,5横幅,9原生,其余插播)、广告位id、尺寸(dp)、数量以及是否需要渲染
 */
public class AdSize {

	/**
	 * Type 5, 320x50 dp. AdView uses this shared instance rather than a copy, so its adid is
	 * whatever the most recent banner AdView set.
	 */
	public static final AdSize Banner = new AdSize(5, 320, 50);

	/**
	 * Type 2. Any type other than 4, 5 or 9 is handled as an interstitial.
	 */
	public static final AdSize Interstitial = new AdSize(2, 0, 0);

	/** 半屏开屏，下方显示应用图标与名称 */
	public static final AdSize InitialAd = new AdSize(4, 0, 0);

	/** 全屏开屏，显示在AdView中 */
	public static final AdSize InitialAdFull = new AdSize(4, 0, 0);

	public static final AdSize NativeAd = new AdSize(9, 0, 0);

	/**
	 * Type alone does not tell InitialAd from InitialAdFull. AdView tells them apart by identity,
	 * so they must stay separate instances.
	 */
	private final int adSlotType;
	private String adid;
	private int width;
	private int height;
	private boolean needRender = true;

	AdSize(int adSlotType, int width, int height) {
		this.adSlotType = adSlotType;
		this.width = width;
		this.height = height;
	}

	public int getAdSlotType() {
		return adSlotType;
	}

	public String getAdid() {
		return adid;
	}

	void setAdid(String adid) {
		this.adid = adid;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Always 1.
	 */
	public int getAdNumber() {
		return 1;
	}

	public boolean isNeedRender() {
		return needRender;
	}

	public void setNeedRender(boolean needRender) {
		this.needRender = needRender;
	}

	@Override
	public String toString() {
		return "AdSize[type=" + adSlotType + ",adid=" + adid + "," + width + "x" + height + "]";
	}
}
