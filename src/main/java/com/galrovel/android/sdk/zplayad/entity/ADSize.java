package com.galrovel.android.sdk.zplayad.entity;

/**
 * An ad size; type 1 is in dp, any other in px.
 */
public class ADSize {

	public static final ADSize BANNER_SIZE_320_50_DIP = new ADSize(320, 50, 1);
	public static final ADSize BANNER_SIZE_468_60_DIP = new ADSize(468, 60, 1);
	public static final ADSize BANNER_SIZE_728_90_DIP = new ADSize(728, 90, 1);

	private final int width;
	private final int height;
	private final int type;

	public ADSize(int width, int height) {
		this(width, height, 0);
	}

	public ADSize(int width, int height, int type) {
		this.width = width;
		this.height = height;
		this.type = type;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ADSize && ((ADSize) o).width == width && ((ADSize) o).height == height
				&& ((ADSize) o).type == type;
	}

	@Override
	public int hashCode() {
		return (width * 31 + height) * 31 + type;
	}
}
