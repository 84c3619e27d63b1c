/*
 * Wraps a chance RecommendAd view. The constructor registers itself as the view's AdListener, and
 * HelpListener relays each ad callback to an optional RecommendListener. showRecommend passes the
 * activity, the fixed "recommend" id, placeID and the view to AdvertUtiles.startRecommend.
 */
package com.melvelix.ad.sdk;

import android.app.Activity;
import android.util.Log;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.melvelix.ad.sdk.listener.RecommendListener;
import com.melvelix.ad.sdk.utiles.AdvertUtiles;

/**
 * 推荐位的广告 支持 mergeAD the Activity cann't be null
 */
public class Recommend implements AdListener {
	private Activity activity;

	private String ID = "recommend";
	private AdvertUtiles advertUtiles;
	private RecommendListener listener;
	private HelpListener helpListener;
	private String placeID;
	private RecommendAd ad;
	private static final String TAG="LeAD";

	/**
	 * view must be non-null, since setlistener calls setAdListener on it before this constructor
	 * returns.
	 */
	public Recommend(Activity activity, RecommendAd view,
			RecommendListener listener) {
		this.listener = listener;
		this.activity = activity;
		this.ad = view;
		setlistener();
		helpListener = new HelpListener();
	}

	/**
	 * placeID is set after the delegated constructor, which makes no request, so it is in place
	 * before showRecommend reads it.
	 */
	public Recommend(Activity activity, RecommendAd view,String placeID,
			RecommendListener listener){
		this(activity,view,listener);
		this.placeID = placeID;
	}
	
	// 设置监听器
	private void setlistener() {
		ad.setAdListener(this);
	}

	@Override
	public void onDismissScreen() {
		helpListener.onRecommendDismiss();
		Log.i(TAG, "chance Recommend 展示");
	}

	@Override
	public void onFailedToReceiveAd(PBException ex) {
		helpListener.onRecommendRequestFailed(ex.toString());
		Log.i(TAG, "chance Recommend 接收广告失败");
	}

	@Override
	public void onPresentScreen() {
		helpListener.onRecommendShowSuccess();
		Log.i(TAG, "chance Recommend 展示成功");
	}

	@Override
	public void onReceiveAd() {
		helpListener.onRecommendRequestSuccess();
		Log.i(TAG, "chance Recommend 接收广告成功");
	}

	/**
	 * Null-checks listener before each forward, so Recommend may be built with a null
	 * RecommendListener.
	 */
	private class HelpListener implements RecommendListener {
		@Override
		public void onRecommendDismiss() {
			if(listener != null){
				listener.onRecommendDismiss();
			}
		}

		@Override
		public void onRecommendRequestFailed(String ex) {
			if(listener != null){
				listener.onRecommendRequestFailed(ex);
			}
		}

		@Override
		public void onRecommendRequestSuccess() {
			if(listener != null){
				listener.onRecommendRequestSuccess();
			}
		}

		@Override
		public void onRecommendShowSuccess() {
			if(listener != null){
				listener.onRecommendShowSuccess();
			}
		}

	}

	public void showRecommend() {
		// Does nothing until MelvelixAD.init has succeeded.
		if (MelvelixAD.sInit) {
			// One AdvertUtiles is created on the first call and reused for later calls.
			if (advertUtiles == null) {
				advertUtiles = new AdvertUtiles();
			}
			advertUtiles.startRecommend(activity, ID, placeID,ad);
		}
	}

}
