/*
 * Stand-in for the AppLovin SDK's rewarded interstitial (com.applovin.adview.AppLovinIncentivizedInterstitial).
 * preload() fills at once (a test sets noFill for no fill); show() starts AppLovinInterstitialActivity, which plays
 * the ad through the listeners given here (a test sets skip for a video that is not watched to the end, reject for
 * a reward that the SDK's server rejects).
 */
package com.applovin.adview;

import android.app.Activity;
import android.content.Intent;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    public static boolean noFill;
    public static boolean skip;
    public static boolean reject;
    static AppLovinIncentivizedInterstitial showing;

    private final AppLovinSdk sdk;
    private String userIdentifier;
    private AppLovinAdImpl ad;
    AppLovinAdImpl shownAd;
    AppLovinAdRewardListener rewardListener;
    AppLovinAdVideoPlaybackListener playbackListener;
    AppLovinAdDisplayListener displayListener;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void preload(AppLovinAdLoadListener listener) {
        if (noFill) {
            listener.failedToReceiveAd(204);
        } else {
            ad = new AppLovinAdImpl();
            listener.adReceived(ad);
        }
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * clickListener is never kept or called, so adClicked never fires here, unlike the AppLovin
     * SDK, which reports taps on the ad to it.
     */
    public void show(Activity activity, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
            AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        if (ad == null) {
            return;
        }
        shownAd = ad;
        ad = null;
        this.rewardListener = rewardListener;
        this.playbackListener = playbackListener;
        this.displayListener = displayListener;
        showing = this;
        activity.startActivity(new Intent(activity, AppLovinInterstitialActivity.class));
    }
}
