/*
 * Posted on the AdView handler. getAndSet claims the static flag atomically, so it starts at most
 * one InterstitialFetchRunnable at a time; a post during a running fetch does nothing.
 */
package com.fenvezo.sdk.core;

/**
 * 负责加载广告的Runnable，加载广告时标记正在装载
 * 
 */
final class InterstitialLoadRunnable implements Runnable {

    final InterstitialAdView owner;

    InterstitialLoadRunnable(InterstitialAdView interstitialAdView) {
        this.owner = interstitialAdView;
    }

    public void run() {
        if (!InterstitialAdView.loading.getAndSet(true)) {
            new Thread(new InterstitialFetchRunnable(this)).start();
        }
    }
}
