package com.melvelix.ad.sdk.utiles;

import android.app.Activity;
import android.view.ViewGroup;

import com.melvelix.ad.sdk.RecommendAd;
import com.ralnevio.ads.AdRequest;

/**
 * Loads the chance more-games view of a recommend ad; without a view ("native") it creates one and shows it over
 * the activity.
 */
public class AdvertUtiles {

	public void startRecommend(Activity activity, String id, String placeID, RecommendAd view) {
		// With no view given, a new one is added over the activity's content at wrap-content size,
		// on top of the views already there.
		if (view == null) {
			view = new RecommendAd(activity);
			activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		view.setPlacementID(placeID);
		view.loadAd(new AdRequest());
	}
}
