package com.melvelix.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.ads.AdView;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.melvelix.ad.sdk.listener.BannerListener;
import com.melvelix.ad.sdk.utiles.ServerConfig;
import com.galrovel.android.sdk.zplayad.GalrovelAD;
import com.galrovel.android.sdk.zplayad.ads.banner.BannerAD;
import com.galrovel.android.sdk.zplayad.ads.banner.BannerADListener;
import com.galrovel.android.sdk.zplayad.entity.ADSize;
import com.galrovel.android.sdk.zplayad.interf.InitCallBack;

/**
 * Shows a banner from either the chance or galrovel network, chosen by the "banner" value in the
 * "merge" preferences.
 */
public class Banner implements AdListener {
	Activity activity;
	ViewGroup container;
	AdView adView;
	String placementID;
	BannerListener listener;
	BannerListenerImplementsClass listnererImpl;
	String Manufactory;

	
	private SharedPreferences shared;
	private String errcode;
	private static final String TAG = "LeAD";

	String openAppId;
	ADSize adSize;
	BannerAD banner = null;

	/**
	 * GalroVel 和 渠道混合的 构造
	 * 
	 * @param activity
	 * @param placementID
	 */
	public Banner(Activity activity, ViewGroup layout, String placementID,
			BannerSize bannerSize, BannerListener listener) {
		this.listener = listener;
		this.activity = activity;
		listnererImpl = new BannerListenerImplementsClass();
		this.container = layout;
		this.placementID = placementID;
		this.adSize = bannerSize;
		openAppId = ServerConfig.openAppid(activity);

		// shared is always null here on construction, so the preferences are always read.
		if (shared == null) {
			this.shared = activity.getSharedPreferences("merge", Context.MODE_PRIVATE);
		}
		// 显示哪个banner由 Manufactory 决定
		Manufactory = shared.getString("banner", null);
		errcode = shared.getString("errcode", "");
		// An errcode of "-1" or "-2" forces the chance network, even when no "banner" value is
		// stored.
		if (errcode.equals("-1") || errcode.equals("-2")) {
			Manufactory = "chance";
		}
		// Nothing is shown until MelvelixAD.init has set sInit and a network name is known.
		if (MelvelixAD.sInit && Manufactory != null) {
			// The literal comparison is always true, so Manufactory is never replaced by "all".
			if ("all" == "all") {
			} else {
				Manufactory = "all";
			}
			startShowBanner(Manufactory);
		}
	}

	/**
	 * Which object is torn down follows Manufactory; for any value other than "chance" the galrovel
	 * banner is destroyed if it exists.
	 */
	public void DestroyBanner() {
		if (Manufactory != null) {
			if (Manufactory.equals("chance") && adView != null) {
				adView.destroy();
			} else {
				if (null != banner) {
					banner.destory();
					GalrovelAD.destoryAD(activity);
				}
			}
		}
	}

	public void PauseBanner() {
		// Pause and resume only apply to galrovel; the chance view gets no lifecycle calls here.
		if (Manufactory != null && Manufactory.equalsIgnoreCase("galrovel")) {
			if (null != banner) {
				banner.pause();
			}
		}
	}

	public void ResumeBanner() {
		if (Manufactory != null && Manufactory.equalsIgnoreCase("galrovel")) {
			if (null != banner) {
				banner.resume();
			}
		}
	}

	@Override
	public void onDismissScreen() {
		Log.i(TAG, "chance banner 移除 ");
	}

	@Override
	public void onFailedToReceiveAd(PBException ex) {
		// ex + "" turns a null exception into the string "null" instead of throwing.
		listnererImpl.onBannerRequestFailed(ex + "");
		Log.i(TAG, "chance banner 请求失败 ");

	}

	@Override
	public void onPresentScreen() {
		listnererImpl.onBannerShowSuccess("Chance的 Banner广告展示成功");
		Log.i(TAG, "chance banner展示成功 ");
	}

	@Override
	public void onReceiveAd() {
		System.out.println("/////////onReceiveAd/////////");
		listnererImpl.onBannerRequestSuccess();
		Log.i(TAG, "chance banner 接收到广告 ");
	}

	/**
	 * Matching is case-insensitive; any name other than chance or galrovel only logs that ads are off
	 * on the server side.
	 */
	public void startShowBanner(String Manufactory) {

		if (Manufactory.toLowerCase().equals("chance")) {
				adView = new AdView(activity, placementID);
				container.addView(adView);
				adView.setAdListener(this);
				adView.loadAd(new AdRequest());
		} else if (Manufactory.toLowerCase().equals("galrovel")) {
			// init is asynchronous and the banner is created right after, without waiting for
			// the callback.
			GalrovelAD.init(activity, openAppId, new InitCallBack() {

				@Override
				public void onCallBack(boolean isInitOK) {
					Log.i(TAG, "onCallBack 回调已经执行");
				}
			});
			// Null or unsupported sizes fall back to 728x90; only 320x50, 468x60 and 728x90 are
			// kept.
			if (adSize == null) {
				adSize = ADSize.BANNER_SIZE_728_90_DIP;
			} else {
				if (!adSize.equals(ADSize.BANNER_SIZE_320_50_DIP)
						&& !adSize.equals(ADSize.BANNER_SIZE_468_60_DIP)
						&& !adSize.equals(ADSize.BANNER_SIZE_728_90_DIP)) {
					adSize = ADSize.BANNER_SIZE_728_90_DIP;
				}
			}
			
			banner = new BannerAD(activity, container, adSize,
					new BannerADListener() {

						@Override
						public void onBannerClick() {
							Log.i(TAG, "galrovel banner点击");

						}

						@Override
						public void onBannerRequest(String msg) {
							listnererImpl.onBannerRequestSuccess();
							Log.i(TAG, "galrovel banner请求成功");

						}

						@Override
						public void onBannerRequestFailed(String msg) {
							listnererImpl.onBannerRequestFailed(msg);
							Log.i(TAG, "galrovel banner请求失败");

						}

						@Override
						public void onBannerShow(String msg) {
							listnererImpl.onBannerShowSuccess(msg);
							Log.i(TAG, "galrovel banner展示成功");

						}

						@Override
						public void onBannerShowFailed(String msg) {
							// Show failures are logged only and not passed to the caller's
							// listener.
							Log.i(TAG, "galrovel banner展示失败");

						}
					});
			Log.i(TAG, "zplay方法执行");
		} else {
			Log.i(TAG, "服务端关闭广告");
		}

	}

	/**
	 * Forwards events to the caller's listener, which may be null.
	 */
	class BannerListenerImplementsClass implements BannerListener {

		private BannerListenerImplementsClass() {
		}
		
		@Override
		public void onBannerShowSuccess(String msg) {
			if(listener != null){
				listener.onBannerShowSuccess(msg);	
			}
		}

		@Override
		public void onBannerRequestSuccess() {
			if(listener != null){
				listener.onBannerRequestSuccess();	
			}
		}

		@Override
		public void onBannerRequestFailed(String msg) {
			if(listener != null){
				listener.onBannerRequestFailed(msg);	
			}
		}

	}

}
