package com.galrovel.android.sdk.zplayad.ads.banner;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.galrovel.android.sdk.zplayad.downloadbrowser.AdConstants;
import com.galrovel.android.sdk.zplayad.entity.ADSize;
import com.galrovel.android.sdk.zplayad.entity.AdEntity;
import com.galrovel.android.sdk.zplayad.util.net.AdRequestTask;
import com.galrovel.android.sdk.zplayad.util.net.HttpRequest;

/**
 * Requests a banner (ad type 1) of the container's size and loads it into the next web view.
 */
class BannerRequestTask extends AdRequestTask {
    final BannerAD owner;

    BannerRequestTask(BannerAD owner, HttpRequest request) {
        // Ad type 1, requested at the container's adWidth by adHeight.
        super(owner.activity, request, 1, owner.adWidth, owner.adHeight);
        this.owner = owner;
    }

    @Override
    protected void onAd(AdEntity ad) {
        // A response that arrives after the banner became inactive is dropped.
        if (!owner.active) {
            return;
        }
        // The ad's size comes in dp, is converted to px, and is then fitted by fitSize.
        ADSize size = owner.fitSize(AdConstants.dpToPx(owner.activity, ad.getAdWidth()),
                AdConstants.dpToPx(owner.activity, ad.getAdHeight()));
        owner.nextWebView.setLayoutParams(new FrameLayout.LayoutParams(size.getWidth(), size.getHeight(), Gravity.CENTER));
        // The tag keeps the ad entity attached to the web view that shows it.
        owner.nextWebView.setTag(ad);
        // A null base URL loads the HTML as about:blank.
        owner.nextWebView.loadDataWithBaseURL(null, ad.getHtml(), "text/html", "UTF-8", null);
    }

    @Override
    protected void onFailed(String message) {
        if (owner.active) {
            owner.callbackDelegate.onBannerRequestFailed(message);
        }
    }
}
