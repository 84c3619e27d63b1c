package com.ralnevio.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

/** Gets HttpClient's answer on the main thread. */
public abstract class ResponseHandler {
	/**
	 * Bound to the main looper, so a handler built on any thread still delivers on the main
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** A completed answer, any status. */
	public void sendResponse(final int statusCode, final byte[] body) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onResponse(statusCode, body);
			}
		});
	}

	/** No answer. */
	public void sendFailure(final Throwable error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A failure has no status, headers or body, so it gets 0 and nulls.
				onFailure(0, null, null, error);
			}
		});
	}

	protected abstract void onResponse(int statusCode, byte[] body);

	public abstract void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error);
}
