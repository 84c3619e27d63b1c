/*
 * Runnable that, when run, hands the web view captured at construction to its owning client's
 * onLoadTimeout, so the timeout can be triggered later from a handler.
 */
package com.galrovel.android.sdk.zplayad.ads.intersititial;

import android.webkit.WebView;

class LoadTimeoutTask implements Runnable {
    final BaseIntersititialAD.AdWebViewClient owner;
    final WebView webView;
    LoadTimeoutTask(BaseIntersititialAD.AdWebViewClient owner, final WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public void run() {
        owner.onLoadTimeout(webView);
    }
}
