/*
 * Browser callback for the download dialog that handles only link navigation. Every link is
 * consumed here: http and https links are reloaded into the same view, and all others are dropped.
 * The remaining callbacks have empty bodies, so scale, page start and finish, resource, error,
 * SSL, form and auth events get no handling from this class.
 */
package com.galrovel.android.sdk.zplayad.downloadbrowser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.galrovel.android.sdk.zplayad.util.AdLog;

final class DownloadWebClient implements com.galrovel.android.sdk.zplayad.view.BrowserView.WebViewCallback {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AdLog.debug("DownloadAPkBrowserHandler", url);

		Uri uri = Uri.parse(url);
		if (uri != null) {
			String scheme = uri.getScheme();
			// only http and https links are opened inside the browser
			if (!"http".equals(scheme) && !"https".equals(scheme)) {
				// Returning true without loadUrl drops the link. A tel: or market: URL is not
				// loaded, and neither is a relative one, whose scheme is null and so matches
				// neither check.
				return true;
			}
		}
		// Loading the link explicitly and returning true keeps navigation inside this same view.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
	}
}
