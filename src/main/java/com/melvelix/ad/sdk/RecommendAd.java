/*
 * Subclasses MoreGameAd with a Context constructor; loadAd only delegates to the parent.
 */
package com.melvelix.ad.sdk;

import android.content.Context;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.ads.MoreGameAd;

public class RecommendAd extends MoreGameAd {

	public RecommendAd(Context context) {
		super(context);
	}

	@Override
	public synchronized void loadAd(AdRequest request) {
		super.loadAd(request);

	}

}
