/*
 * A Runnable that fetches native ads for one slot. It first sets the AdView's ad size to the
 * screen size in dp with rendering turned off, then posts a JSON request built by AdRequestHelper.
 * For each entry in the response's "Ads" array, it parses Native_material with NativeAd, adds an
 * internal {id, impression, click} record to NativeAds.ads, and adds a flat summary to a result
 * array. That array is sent once as a {"nativeAds": [...]} event to the AdView listener.
 */
package com.fenvezo.sdk.core;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.AdRequestHelper;
import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

final class NativeAdsFetchTask implements Runnable {
	final NativeAds nativeAds;
	final AdView adView;
	final String slotId;
	NativeAdsFetchTask(NativeAds nativeAds, AdView adView,String slotId){
		this.nativeAds=nativeAds;
		this.adView=adView;
		this.slotId=slotId;
	}
	@Override
	public void run() {
		int height = AdRequestHelper.getDisplayMetrics(adView.getContext()).heightPixels;
		int width = AdRequestHelper.getDisplayMetrics(adView.getContext()).widthPixels;
		float density = AdRequestHelper.getDisplayMetrics(adView.getContext()).density;
		// Pixels are divided by density and truncated. Example: 1080x1920 px at density 3.0 gives
		// a width of 360 and a height of 640.
		adView.adSize.setHeight((int) (height / density));
		adView.adSize.setWidth((int) (width / density));
		adView.adSize.setNeedRender(false);
		JSONObject request = AdRequestHelper.buildAdRequestForSlot(adView.getContext(), adView.adSize, slotId);
		// Tabs, newlines and carriage returns are replaced with spaces before the response is
		// parsed.
		String res = HttpUtils.postJson(adView.getContext(), "https://api.adserver.example/v1/json", request).replaceAll("[\\t\\n\\r]", " ");
		try {
			JSONObject jsonObject = new JSONObject(res);
			Logger.log("NativeAds res:"+jsonObject);
			JSONArray retArray = new JSONArray();

			// A missing or null "Ads" still leads to the event below, with an empty array.
			if(!jsonObject.isNull("Ads")){
				JSONArray ads = jsonObject.getJSONArray("Ads");
				
				for(int i=0;i<ads.length();i++){
					// Each element is re-parsed from its string form. A non-object element, or a
					// missing Native_material, throws, and the catch then skips the event
					// entirely.
					JSONObject adJson = new JSONObject(ads.get(i).toString());
					JSONObject nativeMarterial = adJson.getJSONObject("Native_material");
					NativeAd nativeAd = new NativeAd();
					nativeAd.parseAd(nativeMarterial);
					
					JSONObject adJsonObj = new JSONObject();
					// The id is the index as a string. It ties this internal record to the summary
					// entry with the same id, which NativeAds uses for lookups.
					adJsonObj.put("id", i+"").put("impression",nativeAd.getImpressionUrls()).put("click",nativeAd.getClickData());
					nativeAds.ads.put(adJsonObj);
					
					// Without Image_size the w and h fields fall back to 1. Missing Type and
					// Interaction_type give -1, and missing text fields give "".
					JSONObject imageSizeJson = nativeMarterial.optJSONObject("Image_size");
					if(imageSizeJson == null){
						imageSizeJson = new JSONObject();
					}
					retArray.put(
									new JSONObject()
									.put("title",nativeMarterial.optString("Title",""))
									.put("id",i+"")
									.put("desc1", nativeMarterial.optString("Description1",""))
									.put("desc2", nativeMarterial.optString("Description2",""))
									.put("imgurl",nativeMarterial.optString("Image_url",""))
									.put("logourl",nativeMarterial.optString("Logo_url",""))
									.put("account",nativeMarterial.optString("AdName",""))
									.put("appname",nativeMarterial.optString("AppName",""))
									.put("content_ype",nativeMarterial.optInt("Type",-1))
									.put("interaction_type",nativeMarterial.optInt("Interaction_type",-1))
									.put("w",imageSizeJson.optInt("Width",1))
									.put("h",imageSizeJson.optInt("Height",1))
					);
				}
			}
			// Only reached when nothing above threw. In that case the listener gets the whole
			// array in a single call.
			adView.listener.onEvent(new JSONObject().put("nativeAds", retArray).toString());
		} catch (Exception e) {
			Logger.logError(e);
		}							
	}	
}
