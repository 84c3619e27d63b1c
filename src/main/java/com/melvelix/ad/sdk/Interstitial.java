/*
 * Shows an interstitial from the chance or galrovel network and relays its events to an optional
 * InterstitialListener. The constructor picks the network from the "merge" preferences and starts
 * it once MelvelixAD.init has set sInit. Chance loads an InterstitialAd that shows itself in
 * onReceiveAd. Galrovel initializes its SDK and builds the ad from the init callback through
 * showFloatView. destroyIntersititial releases whichever ad objects exist.
 */
package com.melvelix.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.ads.InterstitialAd;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.melvelix.ad.sdk.listener.InterstitialListener;
import com.melvelix.ad.sdk.utiles.ServerConfig;
import com.galrovel.android.sdk.zplayad.GalrovelAD;
import com.galrovel.android.sdk.zplayad.ads.intersititial.IntersititialAD;
import com.galrovel.android.sdk.zplayad.ads.intersititial.IntersititialADListener;
import com.galrovel.android.sdk.zplayad.interf.InitCallBack;

/**
 * Interstitial from chance or galrovel, chosen by the "interstitial" value in the "merge"
 * preferences.
 */
public class Interstitial implements AdListener {
	Activity activity;
	InterstitialAd ad;
	/**
	 * Field initializers run before the constructor body, so the constructor's null check always
	 * passes and the app id is read on every construction.
	 */
	String openAppId = null;
	InterstitialListener listener;
	IntersititialListenerImplementsClass listenerIpml;
	String Manufactory;
	IntersititialAD intersititial;
	String placeID;

	boolean doInit;
	private SharedPreferences shared;
	private String errcode;
	private final static String TAG="LeAD";

	public Interstitial(Activity activity, String placeID, InterstitialListener listener) {
		this.activity = activity;
		this.placeID = placeID;
		this.listener = listener;
		listenerIpml = new IntersititialListenerImplementsClass();

		if (shared == null) {
			this.shared = activity.getSharedPreferences("merge", Context.MODE_PRIVATE);
		}
		if (openAppId == null) {
			openAppId = ServerConfig.openAppid(activity);
			Log.i("AdDebug", "openAppID="+openAppId);
		}
		Manufactory = shared.getString("interstitial", null);
		errcode = shared.getString("errcode", "");
		// An errcode of "-1" or "-2" overrides the stored value and forces chance, even when
		// "interstitial" is absent.
		if (errcode.equals("-1") || errcode.equals("-2")) {
			Manufactory = "chance";
		}
		// If sInit is false, or there is no stored value and no such errcode, nothing is loaded;
		// startShowInsititial can still be called directly.
		if (MelvelixAD.sInit) {
			if (Manufactory != null) {
				if ("all" == "all") {
				} else {
					Manufactory = "all";
				}
				this.startShowInsititial(Manufactory);
			}
		}
	}
	
	/**
	 * placeID stays null, so a chance request passes null to setPlacementID.
	 */
	public Interstitial(Activity activity,InterstitialListener listener){
		this(activity,null,listener);
	}

	/**
	 * Both fields are nulled after release, so a second call does nothing and the next
	 * showFloatView with "galrovel" builds a fresh ad.
	 */
	public void destroyIntersititial(){
		if(ad != null){
			ad.destroy();
			ad = null;
		}
		if(intersititial != null){
			intersititial.destory();
			intersititial = null;
		}
	}
	
	@Override
	public void onDismissScreen() {
		listenerIpml.onInterstitialDismiss();
		Log.i(TAG, "chance Intersititial 展示消失");
	}

	@Override
	public void onFailedToReceiveAd(PBException ex) {
		listenerIpml.onInterstitialRequestFailed(ex.toString());
		Log.i(TAG, "chance Intersititial 请求失败");
	}

	@Override
	public void onPresentScreen() {
		listenerIpml.onInterstitialShowSuccess("");
		Log.i(TAG, "chance Intersititial 展示成功");
	}

	@Override
	public void onReceiveAd() {
		try {
			// The ad is shown as soon as it loads; a show error is reported as a request failure
			// through onFailedToReceiveAd.
			ad.showFloatView(activity);
			Log.i(TAG, "chance Intersititial 接收成功");
		} catch (PBException e) {
			e.printStackTrace();
			onFailedToReceiveAd(e);
		}

	}

	/**
	 * The name only decides whether a galrovel ad may be built. For any other name, e.g. "chance",
	 * this shows an existing galrovel ad or does nothing.
	 */
	public void showFloatView(String Manufactory) {
		// The galrovel ad is created once and reused; later calls only show the existing instance.
		if (Manufactory.toLowerCase().equals("galrovel") && intersititial == null) {
				intersititial = new IntersititialAD(activity,
						new IntersititialADListener() {

							@Override
							public void onIntersititialClick() {
							}

							@Override
							public void onIntersititialDismiss() {
								listenerIpml.onInterstitialDismiss();
								Log.i(TAG, "galrovel Intersititial 展示消失");
								
							}

							@Override
							public void onIntersititialPrepare(String msg) {
								
							}

							@Override
							public void onIntersititialRequest(String msg) {
								
								
							}

							@Override
							public void onIntersititialRequestFailed(String msg) {
								listenerIpml.onInterstitialRequestFailed(msg);
								Log.i(TAG, "galrovel Intersititial 请求失败");
								
							}

							@Override
							public void onIntersititialShow(String msg) {
								listenerIpml.onInterstitialShowSuccess("");
								Log.i(TAG, "galrovel Intersititial 展示成功");
								
							}

							@Override
							public void onIntersititialShowFailed(String msg) {
								Log.i(TAG, "galrovel Intersititial 展示失败");
								
							}
						});
				intersititial.showIntersititial();
		} else {
			if (intersititial != null) {
				intersititial.showIntersititial();
			}
		}
	}

	public void startShowInsititial(String Manufactorys) {

		if (Manufactorys.toLowerCase().equals("chance")) {
				// A new InterstitialAd is made on each call, and an earlier one is replaced
				// without being destroyed.
				ad = new InterstitialAd(activity);
				ad.setAdListener(this);
				ad.setPlacementID(placeID);
				ad.loadAd(new AdRequest());
				ad.donotReloadAfterClose();
		} else if (Manufactorys.toLowerCase().equals("galrovel")) {
			// The callback ignores isInitOK and uses the Manufactory field, not the parameter, so
			// a direct call with "galrovel" builds an ad only if the field is also "galrovel".
			GalrovelAD.init(activity, openAppId, new InitCallBack() {

				@Override
				public void onCallBack(boolean isInitOK) {
					if (Manufactory != null) {
						showFloatView(Manufactory);
					}
				}
			});
		} else {
			// Only a null or empty field is logged. From the constructor this means an empty
			// stored value, while other unknown names pass silently.
			if (Manufactory == null || Manufactory.isEmpty()) {
				Log.i(TAG,"Manufactory 没有获取到数据，请检查数据获取过程");
			}
		}

	}

	/**
	 * Forwards each event only when listener is non-null, so a null InterstitialListener is
	 * allowed.
	 */
	class IntersititialListenerImplementsClass implements InterstitialListener {

		private IntersititialListenerImplementsClass() {
		}

		@Override
		public void onInterstitialDismiss() {
			if(listener != null){
				listener.onInterstitialDismiss();
			}

		}

		@Override
		public void onInterstitialRequestFailed(String msg) {
			if (listener != null) {
				listener.onInterstitialRequestFailed(msg);
			}
		}

		@Override
		public void onInterstitialShowSuccess(String msg) {
			if (listener != null) {
				listener.onInterstitialShowSuccess(msg);
			}
		}

	}

}
