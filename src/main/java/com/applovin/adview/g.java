package com.applovin.adview;

import java.util.UUID;

class g implements Runnable
{
    final AppLovinInterstitialActivity c;
    final int a;
    final UUID b;
    
    g(final AppLovinInterstitialActivity activity, final int code, final UUID uuid) {
        this.c = activity;
        this.a = code;
        this.b = uuid;
    }
    
    @Override
    public void run() {
        AppLovinInterstitialActivity.access$2500(this.c, this.a, this.b);
    }
}
