package com.galrovel.android.sdk.zplayad.ads.banner;

import android.webkit.WebView;

/**
 * Checks the banner page's progress again a second later.
 */
class ProgressRecheckRunnable implements Runnable {
    final BannerAD.BannerWebViewClient client;
    final WebView view;
    final String url;

    ProgressRecheckRunnable(BannerAD.BannerWebViewClient client, WebView view, String url) {
        this.client = client;
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        // Calls onPageFinished again with the same view and url, so the progress check repeats as
        // if the page had just finished.
        client.onPageFinished(view, url);
    }
}
