/*
 * Callbacks an app implements to learn of splash clicks, closing, load failure and display.
 */
package com.galrovel.android.sdk.zplayad.ads.splash;

public interface SplashADListener {

    void onSplashClick();//当用户点击开屏时的方法
    void onSplashClose();//当开屏关闭时候的方法
    void onSplashFailed(String msg);//当开屏加载失败时执行方法
    void onSplashShow();//当开屏展示成功时执行方法

}
