package com.ralnevio.v4.http;

import android.content.Context;

import com.ralnevio.http.ResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpClient {
	/** Posts on a worker thread; the handler gets the answer. */
	public void post(Context context, final String url, final Header[] headers, final HttpEntity entity,
			final String contentType, final ResponseHandler handler) {
		// A new thread for each call; sendResponse and sendFailure are called from that thread.
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// headers must not be null; an empty array sends no extra headers.
					for (Header header : headers) {
						conn.setRequestProperty(header.getName(), header.getValue());
					}
					// Set after the headers, so it replaces any Content-Type among them.
					conn.setRequestProperty("Content-Type", contentType);
					OutputStream out = conn.getOutputStream();
					entity.writeTo(out);
					out.close();
					int status = conn.getResponseCode();
					// From 400 up, the body is read from the error stream, which may be null. The
					// status still reaches sendResponse, with an empty body.
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[4096];
						for (int n = in.read(buf); n != -1; n = in.read(buf)) {
							body.write(buf, 0, n);
						}
						in.close();
					}
					handler.sendResponse(status, body.toByteArray());
				} catch (IOException e) {
					// Only I/O errors reach sendFailure; an HTTP error status goes to
					// sendResponse.
					handler.sendFailure(e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
