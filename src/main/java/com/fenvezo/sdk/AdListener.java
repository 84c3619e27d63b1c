package com.fenvezo.sdk;

/**
 * 广告事件回调，由应用实现。onAdReady、onAdFailed、onEvent可能在工作线程中回调
 */
public interface AdListener {

	void onAdReady();

	void onAdShow();

	void onAdClick();

	void onAdFailed(String reason);

	void onDismiss();

	void onEvent(String json);
}
