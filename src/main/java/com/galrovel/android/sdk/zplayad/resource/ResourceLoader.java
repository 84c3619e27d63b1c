package com.galrovel.android.sdk.zplayad.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import com.galrovel.android.sdk.zplayad.util.AdLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's images, by name, from the jar: /zplayad/NAME.png.
 */
public class ResourceLoader {

	public static Drawable getDrawable(String name, Context context) {
		Bitmap bitmap = load(name);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Drawable getNinePatchDrawable(String name, Context context) {
		Bitmap bitmap = load(name);
		if (bitmap == null || !NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
			return getDrawable(name, context);
		}
		return new NinePatchDrawable(context.getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), name);
	}

	/**
	 * 按下时颜色变暗
	 */
	public static Drawable getButtonDrawable(String name, Context context) {
		StateListDrawable states = new StateListDrawable();
		Drawable pressed = getDrawable(name, context);
		pressed.setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[0], getDrawable(name, context));
		return states;
	}

	private static Bitmap load(String name) {
		InputStream in = ResourceLoader.class.getResourceAsStream("/zplayad/" + name + ".png");
		if (in == null) {
			AdLog.warn("ResourceLoader", "找不到图片：" + name);
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				AdLog.warn("ResourceLoader", e.getMessage());
			}
		}
	}
}
