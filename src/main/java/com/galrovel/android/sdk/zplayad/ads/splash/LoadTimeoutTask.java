package com.galrovel.android.sdk.zplayad.ads.splash;

import android.webkit.WebView;

class LoadTimeoutTask implements Runnable {
    final SplashAD.SplashWebViewClient client;
    final WebView webView;

    LoadTimeoutTask(SplashAD.SplashWebViewClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }

    @Override
    public void run() {
        client.handleTimeout(webView);
    }
}
