/*
 * Passes the SDK init result to a banner: on success it starts the ad load; on failure it reports
 * a request failure only while the banner is still active, and it logs the failure either way.
 */
package com.galrovel.android.sdk.zplayad.ads.banner;

import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.interf.InitCallBack;

class BannerInitCallback implements InitCallBack {
    final BannerAD owner;

    BannerInitCallback(BannerAD bannerAD) {
        owner = bannerAD;
    }

    @Override
    public void onCallBack(boolean success) {
        // 成功返回则加载广告，否则回调请求失败并打印错误日志
        if (success) {
            owner.loadAd();
        } else {
            if (owner.active) {
                owner.callbackDelegate.onBannerRequestFailed("Banner初始化失败");
            }
            AdLog.info("BannerAD", "AD init unsuccess. please check appKey or network");
        }
    }
}
