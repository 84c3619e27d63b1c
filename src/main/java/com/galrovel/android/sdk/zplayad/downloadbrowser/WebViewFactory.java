package com.galrovel.android.sdk.zplayad.downloadbrowser;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

public class WebViewFactory {

	public static WebView create(Context context) {
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		return webView;
	}
}
