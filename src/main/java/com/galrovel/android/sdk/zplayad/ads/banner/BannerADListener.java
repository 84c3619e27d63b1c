/*
 * Callbacks for a banner's lifecycle: a click, request success or failure, and show success or
 * failure, each with a message string.
 */
package com.galrovel.android.sdk.zplayad.ads.banner;

public interface BannerADListener {

    // 点击Banner时调用
    public abstract void onBannerClick();

    // 成功请求广告时调用
    public abstract void onBannerRequest(String msg);

    // 请求广告失败时调用
    public abstract void onBannerRequestFailed(String msg);

    // 展示广告成功时调用
    public abstract void onBannerShow(String msg);

    // 展示广告失败时调用
    public abstract void onBannerShowFailed(String msg);
}
