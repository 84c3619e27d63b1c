/*
 * Links the end of the half-screen info-row slide to InitialAdView's show step. If the bitmap is
 * still null after the one-second wait, InitialAdShowRunnable reports the failure itself.
 */
package com.fenvezo.sdk.core;

import android.view.animation.Animation;

final class InitialAdAnimationListener implements Animation.AnimationListener {
    final InitialAdView owner;

    InitialAdAnimationListener(InitialAdView initialAdView) {
        this.owner = initialAdView;
    }

    public void onAnimationEnd(Animation animation) {
        // 如果广告图片尚未加载完毕，就等待片刻
        if (owner.bitmap == null) {
            owner.handler.postDelayed(owner.showRunnable, 1000);
        } else {
            owner.handler.post(owner.showRunnable);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
