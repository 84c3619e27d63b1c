package com.galrovel.android.sdk.zplayad.ads.intersititial;

/**
 * 插屏的事件回调接口
 */
public interface IntersititialADListener {

    /**
     * 广告请求，回调
     */
    public void onIntersititialRequest(String msg);

    /**
     * 广告请求失败，回调
     */
    public void onIntersititialRequestFailed(String msg);

    /**
     * 广告预加载成功
     */
    public void onIntersititialPrepare(String msg);
    
    /**
     * 广告请求成功，开始展示，回调
     */
    public void onIntersititialShow(String msg);

    /**
     * 广告展示失败，回调
     */
    public void onIntersititialShowFailed(String msg);

    /**
     * 广告点击事件回调
     */
    public void onIntersititialClick();

    /**
     * 广告消失事件回调
     */
    public void onIntersititialDismiss();
}
