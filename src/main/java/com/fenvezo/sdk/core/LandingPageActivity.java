package com.fenvezo.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenvezo.sdk.AdView;

import org.json.JSONObject;

/**
 * 承载落地页的Activity，关闭落地页时结束
 */
public class LandingPageActivity extends Activity {

	/**
	 * Holds the AdView of the latest open call. A second open before onCreate replaces it.
	 */
	static AdView adView;

	public static void open(Context context, AdView adView, String url) {
		LandingPageActivity.adView = adView;
		Intent intent = new Intent(context, LandingPageActivity.class).putExtra("url", url);
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
		// context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The url is null if the activity was started without the "url" extra.
		setContentView(new LandingPageView(this, adView, new Handler(Looper.getMainLooper()), getIntent().getStringExtra("url"), new JSONObject()));
	}
}
