package com.applovin.adview;

import java.util.UUID;

/**
 * Runnable holding an activity, an int code and a UUID; running it passes the code and UUID, with
 * the activity, to a static accessor on AppLovinInterstitialActivity.
 */
class g implements Runnable
{
    final AppLovinInterstitialActivity activity;
    final int code;
    final UUID uuid;
    
    g(final AppLovinInterstitialActivity activity, final int code, final UUID uuid) {
        this.activity = activity;
        this.code = code;
        this.uuid = uuid;
    }
    
    @Override
    public void run() {
        AppLovinInterstitialActivity.access$2500(this.activity, this.code, this.uuid);
    }
}
