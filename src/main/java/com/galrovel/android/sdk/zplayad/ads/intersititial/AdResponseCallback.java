/*
 * Handles the reply to an interstitial ad request. A null response is reported to the listener as
 * a failure. A reply that parses builds the ad view and wires page-load and dismiss handling. It
 * then loads the HTML at once when preload is 1, or marks the ad PREPARED and loads only if showAd
 * was already called. Replies that arrive after the ad is destroyed are dropped.
 */
package com.galrovel.android.sdk.zplayad.ads.intersititial;

import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.util.net.AdRequestCallback;

class AdResponseCallback implements AdRequestCallback {

    final IntersititialAD2 ad;

    AdResponseCallback(IntersititialAD2 ad) {
        this.ad = ad;
    }

    @Override
    public void onResponse(final String response, final String message) {

        if(ad.destroyed){
            return;
        }
        if (response == null) {//如果异常
            ad.callbackListener.onIntersititialRequestFailed(message);
        } else {//联网成功
            boolean success = ad.parseResponse(response);
            if(!success){
                return;
            }
            ad.createAdView();
            ad.webView.setWebViewClient(ad.new ProgressWebViewClient());
            ad.dialog.setOnDismissListener(new DismissCallback(this));
            // loadAdContent reads the HTML back from this tag, so the tag must be set before
            // either load call below.
            ad.webView.setTag(ad.adEntity);
            ad.callbackListener.onIntersititialRequest(message);
            if(ad.preload == 1){
                AdLog.info("IntersititialAD", "提前预加载插屏");
                ad.loadAdContent();
            }else{
                AdLog.info("IntersititialAD", "不提前预加载插屏");
                ad.state = BaseIntersititialAD.LoadState.PREPARED;
                ad.callbackListener.onIntersititialPrepare("");
                if(ad.showPending){
                    ad.loadAdContent();
                }
            }
            AdLog.info("IntersititialAD", (ad.closeFlag == 1 ? "可关闭" : "不可关闭"));
        }
    }
}
