package com.ralnevio.util;

import android.content.Context;

public class SdkUtils {
	private static Context context;

	/** Keeps the application context for the SDK's parts that are not handed one. */
	public static void init(Context context, String key) {
		// The application context, so keeping it does not hold an activity.
		SdkUtils.context = context.getApplicationContext();
	}

	static Context getContext() {
		return context;
	}
}
