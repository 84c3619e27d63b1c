/*
 * Loads a full-screen chance interstitial as a splash and reports the outcome to a SplashListener.
 * startChanceSpalsh must run first because it creates the ad. The ad shows itself as soon as it is
 * received, and closing or failure each end in jump(), which subclasses override to move on.
 */
package com.melvelix.ad.sdk;

import android.app.Activity;
import android.util.Log;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.ads.InterstitialAd;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.melvelix.ad.sdk.listener.SplashListener;

public class ChanceSplash implements AdListener {
	private Activity activity;
	/**
	 * Called without null checks, so a listener must be supplied.
	 */
	private SplashListener listener;
	private InterstitialAd ad;
	/**
	 * Set at each start and cleared after the first failure, so OnSplashShowFailed fires at most
	 * once per load while jump() still runs every time.
	 */
	private boolean reportFailure;
	private String placeID;
   private static final String TAG="LeAD";
   
	public ChanceSplash(Activity activity,String placeID, SplashListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.placeID = placeID;
	}

	/**
	 * ad is created only in startChanceSpalsh, so call this after it.
	 */
	public void Destroy(){
		ad.destroy();
	}
	
	/**
	 * Hook for subclasses, run after the splash closes or fails to load or show.
	 */
	protected void jump() {

	}

	@Override
	public void onDismissScreen() {
		listener.OnSplashClose();
		Log.i(TAG, "chance splash 屏幕消失");
		jump();
		
	}

	@Override
	public void onFailedToReceiveAd(PBException ex) {
		if (reportFailure) {
			listener.OnSplashShowFailed(ex.toString());
			reportFailure = false;
		}
		Log.i(TAG, "chance splash 接收广告");
		jump();
	}

	@Override
	public void onPresentScreen() {
		listener.OnSplashShowSuccess();
		Log.i(TAG, "chance splash 展示成功");
		
	}

	@Override
	public void onReceiveAd() {
		try {
			ad.showFloatView(activity);
			
			Log.i(TAG, "chance splash 收到广告");
		} catch (PBException e) {
			e.printStackTrace();
			// A show error is handled as a load failure, so the listener hears of it and jump()
			// runs.
			onFailedToReceiveAd(e);
			
		}
	}

	public void startChanceSpalsh() {
		ad = new InterstitialAd(activity);
		ad.setAdListener(this);
		reportFailure = true;
		ad.donotReloadAfterClose();
		ad.setCloseMode(3);
		ad.setFullScreen(true);
		ad.setDisplayTime(5);
		ad.setPlacementID(placeID);
		ad.loadAd(new AdRequest());
	}
}
