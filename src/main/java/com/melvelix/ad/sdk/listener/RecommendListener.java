package com.melvelix.ad.sdk.listener;

/**
 * Recommend ad callbacks: dismissal, a failed or successful request, and a shown ad.
 */
public interface RecommendListener {
	void onRecommendDismiss();

	void onRecommendRequestFailed(String msg);

	void onRecommendRequestSuccess();

	void onRecommendShowSuccess();
}
