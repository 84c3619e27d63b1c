package com.galrovel.android.sdk.zplayad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galrovel.android.sdk.zplayad.downloadbrowser.WebViewFactory;

/**
 * The in-app browser: a web view over a bar with back, forward and close.
 */
public class BrowserView extends LinearLayout implements View.OnClickListener {

	public interface CloseListener {
		void dismiss();
	}

	/**
	 * Receives the web view's page events.
	 */
	public interface WebViewCallback {
		boolean shouldOverrideUrlLoading(WebView view, String url);

		void onScaleChanged(WebView view, float oldScale, float newScale);

		void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

		void onPageStarted(WebView view, String url, Bitmap favicon);

		void onPageFinished(WebView view, String url);

		void onLoadResource(WebView view, String url);

		void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

		void onFormResubmission(WebView view, Message dontResend, Message resend);

		void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);
	}

	private final WebView webView;
	private final Button backButton;
	private final Button forwardButton;
	private CloseListener closeListener;

	public BrowserView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		webView = WebViewFactory.create(context);
		// Height 0 with weight 1 lets the web view take all the height the button bar leaves.
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundColor(0xfff2f2f2);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		backButton = addButton(bar, "后退");
		forwardButton = addButton(bar, "前进");
		// The close button is not kept in a field; onClick treats any click that is neither back
		// nor forward as close.
		addButton(bar, "关闭");
	}

	private Button addButton(LinearLayout bar, String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		// Width 0 with weight 1 on each button splits the bar's width equally among the three.
		bar.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// At the start or end of the history the button does nothing, rather than leaving the
			// page.
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} else if (v == forwardButton) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		} else if (closeListener != null) {
			closeListener.dismiss();
		}
	}

	/**
	 * Replaces any earlier client. Every page event goes to the callback unchanged, so the
	 * callback's shouldOverrideUrlLoading result decides whether the web view loads the URL
	 * itself. A null callback fails only when the first event arrives.
	 */
	public void setClientCallback(final WebViewCallback callback) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return callback.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				callback.onScaleChanged(view, oldScale, newScale);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				callback.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				callback.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				callback.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				callback.onLoadResource(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The handler goes to the callback, which alone decides whether the load proceeds
				// or is cancelled.
				callback.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				callback.onFormResubmission(view, dontResend, resend);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				callback.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		});
	}

	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

	public void setProgressClient(WebChromeClient client) {
		webView.setWebChromeClient(client);
	}

	public void setApkDownloadListener(DownloadListener listener) {
		webView.setDownloadListener(listener);
	}

	public void open(String url) {
		// Set the callback, progress client and download listener before this, or the first page's
		// events reach only the defaults.
		webView.loadUrl(url);
	}
}
