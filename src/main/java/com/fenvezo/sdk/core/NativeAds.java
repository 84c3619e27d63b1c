/*
 * Holds the native ads for one slot. The constructor starts a NativeAdsFetchTask on a new thread.
 * That task appends one internal record per ad to ads, as {id, impression, click}, and sends a
 * public summary to the AdView listener. The app reports impressions and clicks by the id strings
 * from that summary, which are the ad indexes "0", "1", and so on. Calls made before the fetch has
 * added records match nothing.
 */
package com.fenvezo.sdk.core;

import android.content.Context;
import android.os.Looper;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAds {
	JSONObject extras = new JSONObject();
	JSONArray ads = new JSONArray();
	AdView adView;
	public NativeAds(AdView adView, String slotId){
		this.adView=adView;
		new Thread(new NativeAdsFetchTask(this,adView,slotId)).start();
	}
	
	/**
	 * Starts a separate reporting thread for each record whose id equals the given one. A record
	 * without "id" throws, and the catch stops the rest of the search.
	 */
	public void setAdImpression(final Context context,final String id){
		try {
			Logger.log("NativeAds.setAdImpression id:"+id);
			for(int i=0;i<ads.length();i++){
				final JSONObject jsonObject = ads.getJSONObject(i);
				if(jsonObject.getString("id").equals(id)){
					new Thread(new ImpressionReportTask(this,jsonObject,context)).start();
				}
			}
		} catch (Exception e) {
			Logger.log("NativeAds.setAdImpression error:"+e);
		}
	}

	public void setNativeAdClick(Context context, String id){
		// 必须在主线程调用，否则直接退出进程
	    if (Looper.myLooper() != Looper.getMainLooper()) {
	        System.err.println("需在UI线程中调用该方法！");
	        System.exit(-1);
	    }

		try {
			for(int i  = 0; i < ads.length();i++){
				JSONObject jsonObject = ads.getJSONObject(i);
				// The matched record's click object is the {url, extra} payload built by
				// NativeAd.parseAd. HttpUtils.handleClick acts on it.
				if(jsonObject.getString("id").equals(id)){
					JSONObject clickObject = jsonObject.getJSONObject("click");
					HttpUtils.handleClick(context, adView, clickObject);
				}
			}
		} catch (Exception e) {
			Logger.log("NativeAds.setNativeAdClick error:"+e);
		}
	}
}
