/*
 * Takes the initial ad off screen and reports onDismiss. When the view sits in an AdView, that
 * AdView is first removed from its own parent. In every case, the ad view is then removed from its
 * direct parent. Errors are only logged.
 */
package com.fenvezo.sdk.core;

import android.view.ViewGroup;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.Logger;

final class InitialAdDismissRunnable implements Runnable {
    final InitialAdView owner;

    InitialAdDismissRunnable(InitialAdView initialAdView) {
        this.owner = initialAdView;
    }

    public void run() {
        try {
            ViewGroup parent = (ViewGroup) owner.getParent();
            if (parent instanceof AdView) {
                ViewGroup grandParent = (ViewGroup) parent.getParent();
                grandParent.removeView(parent);
            }
            parent.removeView(owner);
            owner.adView.listener.onDismiss();
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
