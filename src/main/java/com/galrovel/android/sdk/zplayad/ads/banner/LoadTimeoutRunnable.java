package com.galrovel.android.sdk.zplayad.ads.banner;

import android.webkit.WebView;

/**
 * Passes its own web view to onLoadTimeout, so the client knows which page ran out of time.
 */
class LoadTimeoutRunnable implements Runnable {
    final BannerAD.BannerWebViewClient client;
    final WebView view;

    LoadTimeoutRunnable(BannerAD.BannerWebViewClient client, WebView view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public void run() {
        client.onLoadTimeout(view);
    }
}
