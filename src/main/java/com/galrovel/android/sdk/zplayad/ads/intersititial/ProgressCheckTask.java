/*
 * Re-runs ProgressWebViewClient.onPageFinished with the captured view and URL. The client posts it
 * 1000 ms after a finish event that found progress below 100, which turns that method into a
 * polling loop.
 */
package com.galrovel.android.sdk.zplayad.ads.intersititial;

import android.webkit.WebView;

import com.galrovel.android.sdk.zplayad.util.AdLog;

class ProgressCheckTask implements Runnable {
    final IntersititialAD2.ProgressWebViewClient client;
    final WebView view;
    final String url;

    ProgressCheckTask(IntersititialAD2.ProgressWebViewClient client, WebView webView, String url) {
        this.client = client;
        this.view = webView;
        this.url = url;
    }

    @Override
    public void run() {
        AdLog.debug("IntersititialAD", "过1秒后再次检测进度");
        client.onPageFinished(view, url);
    }
}
