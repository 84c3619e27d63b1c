package com.galrovel.android.sdk.zplayad.ads.banner;

import android.view.animation.Animation;

/**
 * Once the next banner has slid in, it counts as shown and the refresh after it is planned.
 */
class SlideInAnimationListener implements Animation.AnimationListener {
    final BannerAD owner;

    SlideInAnimationListener(BannerAD owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!owner.active) {
            return;
        }
        owner.callbackDelegate.onBannerShow("展示成功");
        if (owner.refreshInterval > 0) {
            owner.scheduleNextRefresh(owner.refreshInterval);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
