package com.melvelix.ad.sdk.listener;

/**
 * Banner callbacks: a shown banner, a successful request and a failed request.
 */
public interface BannerListener {
	void onBannerShowSuccess(String msg);

	void onBannerRequestSuccess();

	void onBannerRequestFailed(String msg);
}
