package com.galrovel.android.sdk.zplayad.ads.splash;

import com.galrovel.android.sdk.zplayad.entity.AdEntity;
import com.galrovel.android.sdk.zplayad.util.net.AdRequestTask;
import com.galrovel.android.sdk.zplayad.util.net.HttpRequest;

/**
 * Requests a splash (ad type 2) of the given size and loads it, shown for 5 seconds.
 */
class RequestParamsTask extends AdRequestTask {
    final SplashAD owner;

    RequestParamsTask(SplashAD owner, HttpRequest request) {
        super(owner.activity, request, 2, owner.width, owner.height);
        this.owner = owner;
    }

    @Override
    protected void onAd(AdEntity ad) {
        if (owner.destroyed) {
            return;
        }
        owner.countdown = 5;
        owner.webView.setTag(ad);
        owner.webView.loadDataWithBaseURL(null, ad.getHtml(), "text/html", "UTF-8", null);
    }

    @Override
    protected void onFailed(String message) {
        owner.callback.onSplashFailed(message);
    }
}
