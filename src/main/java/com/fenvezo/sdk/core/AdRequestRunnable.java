/*
 * Posted to the AdView handler. Each run only logs and starts a new AdFetchRunnable thread, so the
 * network request never runs on the handler.
 */
package com.fenvezo.sdk.core;

import com.fenvezo.sdk.util.Logger;

/**
 * 请求服务器的线程：在handler中运行，负责创建请求广告数据的一次性线程
 */
final class AdRequestRunnable implements Runnable {
    final BannerAdController owner;

    AdRequestRunnable(BannerAdController banner) {
        this.owner = banner;
    }

    public void run() {
        Logger.log("requestThread requesting...");
        new Thread(new AdFetchRunnable(this)).start();
    }
}
