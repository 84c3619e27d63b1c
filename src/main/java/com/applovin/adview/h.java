package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class h implements AppLovinAdDisplayListener
{
    final AppLovinInterstitialActivity a;
    
    h(final AppLovinInterstitialActivity activity) {
        this.a = activity;
    }
    
    @Override
    public void adDisplayed(final AppLovinAd ad) {
        this.a.g = (AppLovinAdImpl)ad;
        if (!this.a.i) {
            AppLovinInterstitialActivity.access$2900(this.a, ad);
        }
    }
    
    @Override
    public void adHidden(final AppLovinAd appLovinAd) {
        AppLovinInterstitialActivity.access$2600(this.a, appLovinAd);
    }
}
