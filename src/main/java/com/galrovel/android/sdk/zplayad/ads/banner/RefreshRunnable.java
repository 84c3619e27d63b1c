package com.galrovel.android.sdk.zplayad.ads.banner;

/**
 * Loads the next banner when its time has come; while paused it waits another round.
 */
class RefreshRunnable implements Runnable {
    final BannerAD owner;
    final int sec;

    RefreshRunnable(BannerAD owner, int sec) {
        this.owner = owner;
        this.sec = sec;
    }

    @Override
    public void run() {
        if (!owner.active) {
            return;
        }
        if (owner.paused) {
            owner.scheduleNextRefresh(sec);
        } else {
            owner.loadAd();
        }
    }
}
