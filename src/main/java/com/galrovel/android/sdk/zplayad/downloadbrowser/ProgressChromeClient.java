package com.galrovel.android.sdk.zplayad.downloadbrowser;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

final class ProgressChromeClient extends WebChromeClient {
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress < 100) {
			AdDialogs.progressBar.setVisibility(View.VISIBLE);
		} else {
			AdDialogs.progressBar.setVisibility(View.GONE);
		}

		int real_width = (newProgress * AdDialogs.screenWidth) / 100;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) AdDialogs.progressBar
				.getLayoutParams();
		layoutParams.width = real_width;
		AdDialogs.progressBar.setLayoutParams(layoutParams);

		super.onProgressChanged(view, newProgress);
	}

}
