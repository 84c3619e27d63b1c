package com.ralnevio.ads;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

import org.json.JSONObject;

/** The more-games view: a list of the fetched games, each opening its click URL. */
public class MoreGameAd extends LinearLayout {
	private AdListener listener;

	public MoreGameAd(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public synchronized void loadAd(AdRequest request) {
		request.adType = "moregame";
		Ad.load(getContext(), request, (ad, error) -> received(ad, error));
	}

	private void received(Ad ad, PBException error) {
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
		for (int i = 0; i < ad.games.length(); i++) {
			final JSONObject game = ad.games.optJSONObject(i);
			TextView name = new TextView(getContext());
			name.setText(game.optString("name"));
			name.setOnClickListener(v -> Ad.open(v.getContext(), game.optString("click")));
			addView(name);
		}
		ad.count(getContext());
		if (listener != null) {
			listener.onPresentScreen();
		}
	}
}
