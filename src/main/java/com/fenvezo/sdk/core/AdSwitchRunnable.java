/*
 * Rotates banner ads on the AdView handler. Each run takes one AdContent from the shared queue,
 * shows it with the logo and reschedules itself after 30 seconds. When nothing is queued, it posts
 * an ad request and retries after a growing delay.
 */
package com.fenvezo.sdk.core;

import com.fenvezo.sdk.util.Constants;
import com.fenvezo.sdk.util.Logger;

final class AdSwitchRunnable implements Runnable {
    final BannerAdController owner;

    /**
     * Starts true and is cleared after the first ad is shown, so onAdReady fires once per
     * instance.
     */
    boolean firstAd;

    AdSwitchRunnable(BannerAdController banner) {
        this.owner = banner;
        firstAd = true;
    }

    public void run() {
        Logger.log("swithThread start running,id:" + Thread.currentThread() + " rest:" + BannerAdController.adQueue);
        AdContent ad = BannerAdController.adQueue.poll();
        Logger.log("switchThread：end of polling from adQueue:" + ad);
        if (ad != null) {
        	owner.bannerView.currentAd = ad;

            // 队列已空时请求新的广告
            if (BannerAdController.adQueue.isEmpty()) {
				Logger.log("requestThread requesting... & the last ad is taken out");
                this.owner.adView.handler.post(owner.requestRunnable);
            }
            if (firstAd) {
                owner.adView.listener.onAdReady();
                firstAd = false;
            }
            owner.bannerView.showAd(ad);
            owner.bannerView.setLogo(owner.imagePath);
            // 广告栏更新线程
            owner.adView.handler.postDelayed(this, 30000L);
            // 重设网落连接异常计次
            Constants.RETRY_DELAY = 1000;

        }
        else {
        	// 启动广告更新线程，然后检验RETRY_DELAY，设置广告栏的线程时间
        	this.owner.adView.handler.post(owner.requestRunnable);
            // Each empty poll adds 1000 ms to the shared delay. Starting from 1000, the retries
            // come after 2000, 3000 and so on, capped at 30000 by the min below.
            Constants.RETRY_DELAY += 1000;
            // Drops any pending run of this runnable, so only one retry stays queued.
            owner.adView.handler.removeCallbacks(this);
            owner.adView.handler.postDelayed(this, Math.min(Constants.RETRY_DELAY, 30000));
        }
        Logger.log("swithThread end running,id:" + Thread.currentThread());
    }
}
