package com.galrovel.android.sdk.zplayad.ads.banner;

import android.view.animation.Animation;

/**
 * Removes the banner that slid out.
 */
class SlideOutAnimationListener implements Animation.AnimationListener {
    final BannerAD owner;

    SlideOutAnimationListener(BannerAD owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (owner.lastWebView != null && owner.adContainer != null) {
            owner.adContainer.removeView(owner.lastWebView);
            owner.lastWebView.destroy();
            owner.lastWebView = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
