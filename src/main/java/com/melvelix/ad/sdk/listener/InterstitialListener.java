package com.melvelix.ad.sdk.listener;

/**
 * Interstitial callbacks: dismissal, a failed request and a shown ad.
 */
public interface InterstitialListener {
	void onInterstitialDismiss();

	void onInterstitialRequestFailed(String msg);

	void onInterstitialShowSuccess(String msg);
}
