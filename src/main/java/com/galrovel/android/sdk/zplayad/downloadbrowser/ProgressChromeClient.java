/*
 * Sizes the browser dialog's progress bar to follow page loading. The bar is visible while
 * progress is below 100 and hidden at 100, and its width is that percentage of the screen width.
 */
package com.galrovel.android.sdk.zplayad.downloadbrowser;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

final class ProgressChromeClient extends WebChromeClient {

	final View progressBar;
	final int screenWidth;

	ProgressChromeClient(View progressBar, int screenWidth) {
		this.progressBar = progressBar;
		this.screenWidth = screenWidth;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress < 100) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}

		// Multiplying before dividing keeps integer precision. At 45% of 1080 px this gives 48600
		// / 100 = 486 px.
		int width = (newProgress * screenWidth) / 100;
		// This cast requires the bar to sit inside a FrameLayout, which is how showBrowserDialog
		// places it.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressBar
				.getLayoutParams();
		layoutParams.width = width;
		progressBar.setLayoutParams(layoutParams);

		super.onProgressChanged(view, newProgress);
	}

}
