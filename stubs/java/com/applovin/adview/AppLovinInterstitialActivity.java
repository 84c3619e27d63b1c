/*
 * Stand-in for the AppLovin SDK's full-screen ad activity (com.applovin.adview.AppLovinInterstitialActivity).
 * It plays the ad that AppLovinIncentivizedInterstitial.show() handed over at once, with the SDK's own pieces:
 * h is its display listener and g posts the video's result (percent viewed) back to it.
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;

import java.util.HashMap;
import java.util.UUID;

public class AppLovinInterstitialActivity extends Activity {
    AppLovinAdImpl g;
    boolean i;
    private AppLovinIncentivizedInterstitial shown;
    private h displayListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shown = AppLovinIncentivizedInterstitial.showing;
        displayListener = new h(this);
        displayListener.adDisplayed(shown.shownAd);
    }

    static void access$2900(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        activity.i = true;
        AppLovinIncentivizedInterstitial shown = activity.shown;
        shown.displayListener.adDisplayed(ad);
        shown.playbackListener.videoPlaybackBegan(ad);
        if (AppLovinIncentivizedInterstitial.reject) {
            shown.rewardListener.userRewardRejected(ad, new HashMap<String, String>());
        } else {
            shown.rewardListener.userRewardVerified(ad, new HashMap<String, String>());
        }
        activity.runOnUiThread(new g(activity, AppLovinIncentivizedInterstitial.skip ? 50 : 100, UUID.randomUUID()));
    }

    static void access$2500(AppLovinInterstitialActivity activity, int percentViewed, UUID id) {
        activity.shown.playbackListener.videoPlaybackEnded(activity.g, percentViewed, percentViewed == 100);
        activity.displayListener.adHidden(activity.g);
    }

    static void access$2600(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        activity.shown.displayListener.adHidden(ad);
        activity.finish();
    }
}
