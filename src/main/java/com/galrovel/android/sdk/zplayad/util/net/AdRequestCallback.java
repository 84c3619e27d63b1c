package com.galrovel.android.sdk.zplayad.util.net;

/**
 * Answer of HttpRequest.request, on the UI thread: response is null on failure, message then says
 * why.
 */
public interface AdRequestCallback {
	void onResponse(String response, String message);
}
