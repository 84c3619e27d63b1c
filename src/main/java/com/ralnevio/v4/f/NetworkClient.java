package com.ralnevio.v4.f;

import android.content.Context;

import com.ralnevio.exception.PBException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

public class NetworkClient {
	private static NetworkClient instance;

	private NetworkClient() {
	}

	/**
	 * The context is not kept; every caller gets the same client.
	 */
	public static synchronized NetworkClient getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkClient();
		}
		return instance;
	}

	/** Sends the request and returns the body of a 200 answer as a String. */
	public <T> T request(Class<T> type, String url, String method, HttpEntity body) throws PBException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 15 s to connect and up to 15 s of waiting on each read, not on the whole
			// transfer.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200 fails, including other 2xx codes, and the message carries
			// the status.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new PBException("http status " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n = in.read(buf); n != -1; n = in.read(buf)) {
				data.write(buf, 0, n);
			}
			in.close();
			// Only String or one of its supertypes can be asked for. Any other type throws
			// ClassCastException, which is not wrapped in PBException.
			return type.cast(data.toString("UTF-8"));
		} catch (IOException e) {
			// I/O errors, timeouts included, come out as PBException with the exception's text.
			throw new PBException(e.toString());
		} finally {
			if (conn != null) {
				// Runs on success and on failure alike.
				conn.disconnect();
			}
		}
	}
}
