package com.melvelix.ad.sdk;

import android.app.Activity;

import com.melvelix.ad.sdk.utiles.AdvertUtiles;

/**
 * Starts a recommend ad with ID "native" and no ad view.
 */
public class NativeRecommend {
	private Activity activity;
	private String ID;
	private String placeID;
	
	public NativeRecommend(Activity activity){
		this.activity = activity;
	}
	
	public NativeRecommend(Activity activity,String placeID){
		this(activity);
		this.placeID = placeID;
	}
	
	
	/**
	 * Unlike Recommend, this does not check MelvelixAD.sInit.
	 */
	public void showNative(){
		ID = "native";
		AdvertUtiles as = new AdvertUtiles();
		// The listener argument is null, so no events reach the caller.
		as.startRecommend(activity,ID,placeID,null);
	}
}
