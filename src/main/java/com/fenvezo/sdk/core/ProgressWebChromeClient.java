/*
 * Keeps the landing page's progress bar in step with WebView load progress, on a 0 to 100 scale.
 */
package com.fenvezo.sdk.core;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

final class ProgressWebChromeClient extends WebChromeClient {
	final LandingPageView landingPage;
	final ProgressBar progressBar;
	ProgressWebChromeClient(LandingPageView landingPage, ProgressBar progressBar){
		this.landingPage=landingPage;
		this.progressBar=progressBar;
	}
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		progressBar.setProgress(newProgress);
		// At 100 or more the bar is hidden but keeps its space in the layout, so the WebView below
		// it does not shift. Any lower value shows it again.
		if(newProgress>=100){
			progressBar.setVisibility(View.INVISIBLE);
		}else{
			progressBar.setVisibility(View.VISIBLE);
		}	
	}
}
