package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

/**
 * Display listener for the interstitial activity: on display it stores the ad, cast to
 * AppLovinAdImpl, in the activity's g field and passes it on to an accessor unless the activity's
 * i flag is set; on hide it forwards the ad to another accessor.
 */
class h implements AppLovinAdDisplayListener
{
    final AppLovinInterstitialActivity activity;
    
    h(final AppLovinInterstitialActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void adDisplayed(final AppLovinAd ad) {
        this.activity.g = (AppLovinAdImpl)ad;
        if (!this.activity.i) {
            AppLovinInterstitialActivity.access$2900(this.activity, ad);
        }
    }
    
    @Override
    public void adHidden(final AppLovinAd appLovinAd) {
        AppLovinInterstitialActivity.access$2600(this.activity, appLovinAd);
    }
}
