package com.ralnevio.v4.http;

import com.ralnevio.http.ResponseHandler;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** onSuccess for an answer with a JSON object body (any status), onFailure otherwise. */
public class JsonResponseHandler extends ResponseHandler {
	@Override
	protected void onResponse(int statusCode, byte[] body) {
		// Always decoded as UTF-8, whatever charset the server declared.
		String text = new String(body, StandardCharsets.UTF_8);
		try {
			onSuccess(statusCode, new JSONObject(text));
		} catch (JSONException e) {
			// A body that is not a JSON object, such as an array or no body at all, lands here
			// with its text. Headers are never passed.
			onFailure(statusCode, null, text, e);
		}
	}

	public void onSuccess(int statusCode, JSONObject response) {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
	}
}
