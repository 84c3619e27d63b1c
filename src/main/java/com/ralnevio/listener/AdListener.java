package com.ralnevio.listener;

import com.ralnevio.exception.PBException;

/**
 * onReceiveAd or onFailedToReceiveAd once per load; onPresentScreen once per show.
 */
public interface AdListener {
	void onReceiveAd();

	void onFailedToReceiveAd(PBException ex);

	void onPresentScreen();

	void onDismissScreen();
}
