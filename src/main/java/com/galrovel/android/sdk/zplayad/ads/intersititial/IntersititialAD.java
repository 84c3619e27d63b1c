package com.galrovel.android.sdk.zplayad.ads.intersititial;

import android.app.Activity;

public class IntersititialAD {

	private BaseIntersititialAD delegate;

	public IntersititialAD(Activity activity, IntersititialADListener listener) {

		// The location id is always empty here. Every method forwards to the delegate and does
		// nothing once the delegate is null.
		delegate = new IntersititialAD2(activity, "", listener);
	}

	public void destory() {
		if (delegate != null) {
			delegate.destroyAd();
		}
	}

	public void prepareIntersititial() {
		if (delegate != null) {
			delegate.requestAd();
		}
	}

	public void showIntersititial() {
		if (delegate != null) {
			delegate.showAd();
		}
	}
}
