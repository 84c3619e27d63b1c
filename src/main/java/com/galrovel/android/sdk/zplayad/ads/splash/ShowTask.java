package com.galrovel.android.sdk.zplayad.ads.splash;

import android.os.SystemClock;

/**
 * The countdown of a shown splash: once a second it shows the seconds left, holds while paused,
 * and closes the splash at 0.
 */
class ShowTask implements Runnable {
    final SplashAD ad;

    ShowTask(SplashAD.SplashWebViewClient client) {
        this.ad = client.ad;
    }

    @Override
    public void run() {
        while (ad.countdown > 0 && !ad.destroyed) {
            final String left = String.valueOf(ad.countdown);
            ad.handler.post(new Runnable() {
                @Override
                public void run() {
                    ad.countdownView.setText(left);
                }
            });
            do {
                SystemClock.sleep(1000);
            } while (ad.paused && !ad.destroyed);
            ad.countdown--;
        }
        ad.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ad.destroyed) {
                    ad.close();
                }
            }
        });
    }
}
