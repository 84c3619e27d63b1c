/*
 * On a tap on the interstitial image, reports onAdClick and passes the fetched click data to
 * HttpUtils.handleClick. Unlike the initial ad, it does not check for a url first, and failures
 * are only logged.
 */
package com.fenvezo.sdk.core;

import android.view.View;

import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

import org.json.JSONObject;

final class InterstitialClickListener implements View.OnClickListener {
    final InterstitialAdView owner;

    InterstitialClickListener(InterstitialAdView interstitialAdView) {
        this.owner = interstitialAdView;
    }

    public void onClick(View v) {
        try {
            owner.adView.listener.onAdClick();
            JSONObject clickData = owner.nativeAd.getClickData();
            HttpUtils.handleClick(owner.getContext(),owner.adView,clickData);
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
