/*
 * An XML-inflatable chance AdView that reads the "banner" and "errcode" values from the "merge"
 * preferences when it is built. It finishes the host activity unless MelvelixAD.init has set sInit
 * and a banner value is stored. The context is cast to Activity, so it must be one.
 */
package com.melvelix.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.ralnevio.ads.AdView;
import com.ralnevio.exception.PBException;

/**
 * 合并 Banner XML 方式 (不支持zplay广告)
 * 
 */
public class BannerXML extends AdView {
	private String Manufactory;
	private SharedPreferences shared;
	private String errcode;
	boolean doInit;

	public BannerXML(Context context, AttributeSet attrs) throws PBException {
		super(context, attrs);
		if (shared == null) {
			shared = context.getSharedPreferences("merge", Context.MODE_PRIVATE);
		}
		Manufactory = shared.getString("banner", null);
		errcode = shared.getString("errcode", "");
		if (!errcode.equals("-1") && errcode.equals("-2")) {
		}
		if (MelvelixAD.sInit) {
			if (Manufactory != null) {
			} else {
				((Activity) context).finish();
			}
		} else {
				((Activity) context).finish();
		}
	}
}
