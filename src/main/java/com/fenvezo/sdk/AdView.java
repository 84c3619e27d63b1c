package com.fenvezo.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.core.BannerAdController;
import com.fenvezo.sdk.core.InitialAdView;
import com.fenvezo.sdk.core.InterstitialAdView;
import com.fenvezo.sdk.core.NativeAds;

/**
 * 广告入口视图。按广告位类型创建横幅、插播、开屏或原生广告并开始加载；
 * 开屏需要Activity，插播在show()时显示在Activity窗口上
 */
public class AdView extends RelativeLayout {

	public AdSize adSize;

	public Handler handler = new Handler(Looper.getMainLooper());

	public AdListener listener;

	InterstitialAdView interstitialAdView;

	NativeAds nativeAds;

	/**
	 * Chooses the ad kind by comparing the adSize argument with the AdSize constants by identity.
	 */
	public AdView(Context context, AdSize adSize, String adid, AdListener listener) {
		super(context);
		this.listener = listener;
		// Non-banner sizes are copied before setAdid so the shared constants keep a null adid. The
		// copy equals no constant, which is why the checks below test the argument and not
		// this.adSize.
		this.adSize = adSize == AdSize.Banner ? adSize : new AdSize(adSize.getAdSlotType(), adSize.getWidth(), adSize.getHeight());
		this.adSize.setAdid(adid);
		if (adSize == AdSize.Banner) {
			// Banner loading begins when the main looper runs switchRunnable, after the
			// constructor has returned.
			handler.post(new BannerAdController(this).switchRunnable);
		} else if (adSize == AdSize.InitialAd || adSize == AdSize.InitialAdFull) {
			// For opening sizes the context must be an Activity, or this cast throws
			// ClassCastException.
			new InitialAdView((Activity) context, this, adSize == AdSize.InitialAdFull);
		} else if (adSize == AdSize.NativeAd) {
			nativeAds = new NativeAds(this, adid);
		} else {
			interstitialAdView = new InterstitialAdView(context, this);
		}
	}

	/** 显示已加载的插播广告，未就绪时重新加载并返回false */
	public boolean show() {
		// Only valid for interstitial sizes. For other types interstitialAdView is null.
		return interstitialAdView.show();
	}

	public void close() {
		interstitialAdView.close();
	}

	/**
	 * Only valid for NativeAd. For other types nativeAds is null.
	 */
	public void setAdImpression(String id) {
		nativeAds.setAdImpression(getContext(), id);
	}

	/** 须在UI线程中调用 */
	public void setNativeAdClick(String id) {
		nativeAds.setNativeAdClick(getContext(), id);
	}
}
