/*
 * A WebViewClient for LandingPageWebView. It sends mail, map, phone and SMS links to other apps
 * and keeps every other URL inside the same WebView. It cancels SSL errors. On each history update
 * and page start it sends the WebView's back and forward availability to the container's
 * navigationListener, when one is set.
 */
package com.fenvezo.sdk.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvezo.sdk.util.Logger;

final class LandingPageClient extends WebViewClient {
	final LandingPageWebView container;
	final Activity activity;
	LandingPageClient(LandingPageWebView container, Activity activity){
		this.container =container;
		this.activity=activity;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.logValues(new Object[]{"AdContainer shouldOverrideUrlLoading",url});
		if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("sms:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.log("no activity for", url, e);
            }
        } else {
            view.loadUrl(url);
        }
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Logger.logValues("AdContainer onReceivedError", errorCode, description, failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	@Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The load that hit the certificate error is cancelled and the error is only logged.
		handler.cancel() ;
        Logger.log("AdContainer ssl error & cancel!");
    	
	}
    /**
     * Recomputed from the WebView on every history change, so the buttons follow both link clicks
     * and back/forward moves.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    	if(container.navigationListener!=null){
    		container.navigationListener.setBackEnabled(container.canGoBack());
    		container.navigationListener.setForwardEnabled(container.canGoForward());
    	}
    }
    /**
     * Also refreshed at page start, so the button state changes before the new page finishes
     * loading.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon){
    	if(container.navigationListener!=null){
    		container.navigationListener.setBackEnabled(container.canGoBack());
    		container.navigationListener.setForwardEnabled(container.canGoForward());
    	}
    }
}
