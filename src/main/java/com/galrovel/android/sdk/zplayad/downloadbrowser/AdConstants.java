package com.galrovel.android.sdk.zplayad.downloadbrowser;

import android.content.Context;

public class AdConstants {

	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
