/*
 * Posted by the InterstitialAdView constructor. Each run starts one more RefreshLoop thread, so
 * posting it again adds another loop.
 */
package com.fenvezo.sdk.core;

/**
 * 一次性线程，负责开启一个长期运行的定时刷新广告的线程
 * 
 */
final class RefreshStarter implements Runnable {
    final InterstitialAdView owner;

    RefreshStarter(InterstitialAdView interstitialAdView) {
        this.owner = interstitialAdView;
    }

    public void run() {
        new Thread(new RefreshLoop(this)).start();
    }
}
