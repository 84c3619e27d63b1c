package com.ralnevio.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

/** A banner: shows the fetched ad inside itself. Declared in a layout, it loads by itself. */
public class AdView extends FrameLayout {
	private String placementID;
	private AdListener listener;
	private boolean destroyed;

	public AdView(Context context, String placementID) {
		super(context);
		this.placementID = placementID;
	}

	/**
	 * This path loads at once, with placementID still null.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAd(new AdRequest());
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		request.adType = "banner";
		request.placementID = placementID;
		// The fetch runs on a worker thread; received runs later on the main thread.
		Ad.load(getContext(), request, (ad, error) -> received(ad, error));
	}

	private void received(Ad ad, PBException error) {
		// A result that arrives after destroy is dropped: no view is added and no listener is
		// called.
		if (destroyed) {
			return;
		}
		if (ad == null) {
			if (listener != null) {
				listener.onFailedToReceiveAd(error);
			}
			return;
		}
		if (listener != null) {
			listener.onReceiveAd();
		}
		// Replaces the previous creative. The show is counted once the view is added, before
		// onPresentScreen.
		removeAllViews();
		addView(ad.view(getContext()));
		ad.count(getContext());
		if (listener != null) {
			listener.onPresentScreen();
		}
	}

	public void destroy() {
		destroyed = true;
		removeAllViews();
	}
}
