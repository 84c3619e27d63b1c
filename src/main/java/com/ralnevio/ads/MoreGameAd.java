package com.ralnevio.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

import org.json.JSONObject;

/** The more-games view: a list of the fetched games, each opening its click URL, and a close button. */
public class MoreGameAd extends LinearLayout {
	private AdListener listener;
	private String placementID;

	public MoreGameAd(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setPlacementID(String placementID) {
		this.placementID = placementID;
	}

	public synchronized void loadAd(AdRequest request) {
		request.adType = "moregame";
		request.placementID = placementID;
		Ad.load(getContext(), request, (ad, error) -> received(ad, error));
	}

	private void received(Ad ad, PBException error) {
		// A failed load leaves the rows of any earlier load in place.
		if (ad == null) {
			if (listener != null) {
				listener.onFailedToReceiveAd(error);
			}
			return;
		}
		if (listener != null) {
			listener.onReceiveAd();
		}
		removeAllViews();
		// One row per game; a click opens that game's click URL, and an empty one opens nothing.
		for (int i = 0; i < ad.games.length(); i++) {
			final JSONObject game = ad.games.optJSONObject(i);
			TextView name = new TextView(getContext());
			// A missing name shows as "".
			name.setText(game.optString("name"));
			name.setOnClickListener(v -> Ad.open(v.getContext(), game.optString("click")));
			addView(name);
		}
		Button close = new Button(getContext());
		close.setText("关闭");
		close.setOnClickListener(v -> closed());
		addView(close);
		// Counted once per fill, after the rows and the close button are added.
		ad.count(getContext());
		if (listener != null) {
			listener.onPresentScreen();
		}
	}

	private void closed() {
		// Detaches this view from its parent. A view with no parent is only reported as dismissed.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (listener != null) {
			listener.onDismissScreen();
		}
	}
}
