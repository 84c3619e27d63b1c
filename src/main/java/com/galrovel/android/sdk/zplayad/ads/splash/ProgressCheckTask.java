package com.galrovel.android.sdk.zplayad.ads.splash;

import android.webkit.WebView;

/**
 * Checks the splash page's progress again a second later.
 */
class ProgressCheckTask implements Runnable {
    final SplashAD.SplashWebViewClient client;
    final WebView webView;
    final String url;

    ProgressCheckTask(SplashAD.SplashWebViewClient client, WebView webView, String url) {
        this.client = client;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        client.onPageFinished(webView, url);
    }
}
