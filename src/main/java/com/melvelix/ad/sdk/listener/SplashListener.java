package com.melvelix.ad.sdk.listener;

/**
 * Splash callbacks: close, a failed show and a successful show.
 */
public interface SplashListener {
	void OnSplashClose();

	void OnSplashShowFailed(String msg);

	void OnSplashShowSuccess();
}
