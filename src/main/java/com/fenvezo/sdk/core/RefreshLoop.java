/*
 * Body of the refresh thread. Once a minute, it posts the interstitial loadRunnable if more than
 * ten minutes (600000 ms) have passed since the last fetch started. It stops once the view's
 * Activity reports isDestroyed, and interruptions of the sleep are ignored.
 */
package com.fenvezo.sdk.core;

import android.app.Activity;
import android.content.Context;

/**
 * 定时刷新广告，所在的Activity销毁后结束
 * 
 */
final class RefreshLoop implements Runnable {

    final RefreshStarter owner;

    RefreshLoop(RefreshStarter refreshStarter) {
        this.owner = refreshStarter;
    }

    public void run() {
        Context context = owner.owner.getContext();
        while (!(context instanceof Activity && ((Activity) context).isDestroyed())) {
            // 距上次加载超过10分钟时重新加载
            if (System.currentTimeMillis() - owner.owner.lastLoadTime > 1000 * 60 * 10) {
                // 在handler中操作
                owner.owner.adView.handler.post(owner.owner.loadRunnable);
            }
            try {
                Thread.sleep(60000L);
            } catch (Exception e) {
            }
        }
    }
}
