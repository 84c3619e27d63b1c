/*
 * Handles taps on the initial ad. It reports onAdClick, and passes the stored click data to
 * HttpUtils.handleClick only when it has a non-empty "url". When the "extra" object has act equal
 * to 1, it sends the host a JSON event. Any exception, including a missing "extra" object, is only
 * logged.
 */
package com.fenvezo.sdk.core;

import android.view.View;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

import org.json.JSONObject;

final class InitialAdClickListener implements View.OnClickListener {
    final InitialAdView owner;
	final AdView adView;

    InitialAdClickListener(InitialAdView initialAdView, AdView adView) {
        this.owner = initialAdView;
        this.adView = adView;
    }

    public void onClick(final View v) {
        try {
        	Logger.log("InitialAd.onClick");
            owner.adView.listener.onAdClick();
            
            JSONObject data = owner.nativeAd.getClickData();
            
            if(owner.nativeAd.getClickData().optString("url").length() > 0)
            {
            	HttpUtils.handleClick(owner.getContext(),adView,data);
            }
            
            int act = data.optJSONObject("extra").optInt("act");
            if(act == 1)
            {
            	// 通知宿主需要结束页面
                owner.adView.listener.onEvent(new JSONObject().put("needFinish", true).toString());
            }
            
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
