package com.galrovel.android.sdk.zplayad.ads.splash;

import android.content.DialogInterface;

/**
 * The in-app browser was closed: the splash countdown goes on.
 */
class DismissCallback implements DialogInterface.OnDismissListener {
    final SplashAD.SplashWebViewClient client;

    DismissCallback(SplashAD.SplashWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        client.ad.paused = false;
    }
}
