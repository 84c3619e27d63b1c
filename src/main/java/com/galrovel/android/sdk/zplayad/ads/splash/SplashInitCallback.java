/*
 * Continues splash setup after the SDK init that SplashAD starts when no uuid is stored. Success
 * builds the ad view and request; failure is reported through the splash's own callback, which
 * forwards to the app listener.
 */
package com.galrovel.android.sdk.zplayad.ads.splash;

import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.interf.InitCallBack;

class SplashInitCallback implements InitCallBack {
    final SplashAD ad;

    SplashInitCallback(SplashAD ad) {
        this.ad = ad;
    }

    @Override
    public void onCallBack(boolean success) {
        if (success) {
            ad.buildAdView();
        } else {
            ad.callback.onSplashFailed("开屏初始化失败");
            AdLog.debug("SplashAD", "AD init unsuccess. please check appKey or network");
        }
    }
}
