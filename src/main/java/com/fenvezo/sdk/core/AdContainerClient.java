/*
 * A WebViewClient for AdContainer. It logs resource loads, URL navigations and load errors, and
 * otherwise keeps WebView's default handling. The one change is that any SSL error cancels the
 * request.
 */
package com.fenvezo.sdk.core;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvezo.sdk.util.Logger;

final class AdContainerClient extends WebViewClient {
	final AdContainer container;
	AdContainerClient(AdContainer container){
		this.container =container;
	}
	    @Override
	    public void onLoadResource(WebView view, String url) {
	        Logger.logValues("onLoadResource:", url);
	        super.onLoadResource(view, url);
	    }
	@Override
	public void onPageFinished(WebView view, String url) {
	  super.onPageFinished(view, url);
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.logValues(new Object[]{"AdContainer shouldOverrideUrlLoading",url});
		// The base class returns false, so the WebView loads every navigated URL itself. Nothing
		// here intercepts ad clicks.
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Logger.logValues("AdContainer onReceivedError", errorCode, description, failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	@Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// cancel() stops the load that hit the certificate error. The error is logged with no
		// details.
		handler.cancel() ;
        Logger.log("AdContainer ssl error & cancel!");
    	
	}
    
}
