/*
 * Receives calls from the ad page's JavaScript through the bridge that AdContainer registers.
 */
package com.fenvezo.sdk.core;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.fenvezo.sdk.util.Logger;

public class JsInterface {
	AdContainer container=null;
	Handler handler;

	
	public JsInterface(AdContainer container,Handler h){
		this.container=container;
		this.handler=h;
	}

	/**
	 * Bridge methods are called on a WebView background thread, not the main thread. The work is
	 * therefore posted as a JsActionTask to the handler, which comes from AdView.
	 */
	@JavascriptInterface
	public void doAction(final String params){
		Logger.log("JsInterface.doAction,"+params+ " thread:"+Thread.currentThread());
		
		this.handler.post(new JsActionTask(this, params));
	}

}
