package com.ralnevio.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevio.exception.PBException;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.c.AdUrls;
import com.ralnevio.v4.f.NetworkClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * One ad as AdUrls.adUrl answers it (GET with the AdRequest's params). The server's own format is not in the
 * code; this is the plainest JSON that carries what the views show:
 *   {"html": "<creative html>", "click": "http://..."}                 adtype banner, interstitial
 *   {"games": [{"name": "...", "click": "http://..."}, ...]}            adtype moregame
 * Any other answer, or a status other than 200, is no ad. Each shown ad is counted by a GET to
 * AdUrls.counterUrl with the same params and evt=show.
 */
final class Ad {
	/**
	 * Gets either an ad with a null error or a null ad with the error.
	 */
	interface Receiver {
		void onAd(Ad ad, PBException error);
	}

	private final AdRequest request;
	String html;
	String click;
	JSONArray games;

	/** Fetches the ad on a worker thread and hands it, or the failure, to the receiver on the main thread. */
	static void load(final Context context, final AdRequest request, final Receiver receiver) {
		new Thread() {
			@Override
			public void run() {
				Ad ad = null;
				PBException error = null;
				try {
					ad = new Ad(context, request);
				} catch (PBException e) {
					error = e;
				}
				final Ad result = ad;
				final PBException failure = error;
				// Posted to the main looper so that the receiver can touch views.
				new Handler(Looper.getMainLooper()).post(() -> receiver.onAd(result, failure));
			}
		}.start();
	}

	private Ad(Context context, AdRequest request) throws PBException {
		this.request = request;
		String body = NetworkClient.getInstance(context).request(String.class,
				request.getUrl() + request.getGetMethodUrl(context), "GET", null);
		try {
			JSONObject json = new JSONObject(body);
			html = json.optString("html", null);
			click = json.optString("click", null);
			games = json.optJSONArray("games");
		} catch (JSONException e) {
			throw new PBException("无广告");
		}
		// A moregame ad needs a games array, and any other type needs html. A missing click is
		// allowed.
		if ("moregame".equals(request.adType) ? games == null : html == null) {
			throw new PBException("无广告");
		}
	}

	/** The creative in a WebView; a link that it follows is a click and opens the ad's click URL. */
	WebView view(Context context) {
		WebView web = new WebView(context);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation the creative starts opens the ad's click URL instead of the URL
				// it asked for. Returning true keeps the WebView on the creative.
				open(view.getContext(), click);
				return true;
			}
		});
		web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		return web;
	}

	static void open(Context context, String url) {
		// A null or empty URL opens nothing.
		if (!TextUtils.isEmpty(url)) {
			// NEW_TASK lets this start an activity from a context that is not an activity.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	void count(final Context context) {
		// A fresh request, so the count carries only type, placement and evt=show.
		final AdRequest counter = new AdRequest();
		counter.adType = request.adType;
		counter.placementID = request.placementID;
		counter.evt = "show";
		new Thread() {
			@Override
			public void run() {
				try {
					NetworkClient.getInstance(context).request(String.class,
							AdUrls.counterUrl + counter.getGetMethodUrl(context), "GET", null);
				} catch (PBException e) {
					PBLog.e("counter: " + e.getMessage());
				}
			}
		}.start();
	}
}
