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
		// The view argument is null, so a view without a listener is made and no events reach the caller.
		new AdvertUtiles().startRecommend(activity,ID,placeID,null);
	}
}
