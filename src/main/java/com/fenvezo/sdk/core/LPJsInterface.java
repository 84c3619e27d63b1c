/*
 * Receives JavaScript calls from a landing-page WebView. Each call is handed to the given Handler
 * as an LPJsActionTask.
 */
package com.fenvezo.sdk.core;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenvezo.sdk.util.Logger;

public class LPJsInterface {
	Handler handler;
	WebView webView;
	public LPJsInterface(WebView webView,  Handler handler){
		this.webView=webView;
		this.handler=handler;
	}
	@JavascriptInterface
	public void doAction(final String params){
		Logger.log("JsInterface.doAction,"+params + " thread:"+Thread.currentThread());
		handler.post(new LPJsActionTask(this, params));
				
	}
}
