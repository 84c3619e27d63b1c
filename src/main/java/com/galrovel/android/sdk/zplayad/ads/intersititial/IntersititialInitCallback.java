package com.galrovel.android.sdk.zplayad.ads.intersititial;

import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.interf.InitCallBack;

// 初始化完成之后的方法
class IntersititialInitCallback implements InitCallBack {

    final IntersititialAD2 ad;
    /**
     * Holds the interstitial whose first ad request waits for SDK init to finish.
     */
    IntersititialInitCallback(IntersititialAD2 ad) {
        this.ad = ad;
    }

    @Override
    public void onCallBack(boolean success) {
        // If init fails, nothing is requested and the listener is told that the request failed.
        if(success){
            ad.requestAd();
        }else{
            ad.callbackListener.onIntersititialRequestFailed("插屏初始化失败");
            AdLog.debug("IntersititialAD", "AD init unsuccess. please check appKey or network");
        }
    }
}
