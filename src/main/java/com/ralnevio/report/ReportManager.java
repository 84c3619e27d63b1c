package com.ralnevio.report;

import android.content.Context;
import android.os.Bundle;

import com.ralnevio.exception.PBException;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.c.AdUrls;
import com.ralnevio.v4.f.NetworkClient;
import com.ralnevio.v4.l.BaseRequest;

import org.apache.http.HttpEntity;

/** Sends events (evt=...) to AdUrls.counterUrl. */
public class ReportManager {
	private static ReportManager instance;
	private final Context context;

	private ReportManager(Context context) {
		this.context = context;
	}

	public static synchronized ReportManager getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, so keeping the singleton does not keep an activity.
			instance = new ReportManager(context.getApplicationContext());
		}
		return instance;
	}

	public void report(final String evt) {
		// Each event gets its own thread, so reports are not ordered and a failure is only logged.
		new Thread() {
			@Override
			public void run() {
				BaseRequest request = new BaseRequest() {
					@Override
					public HttpEntity getEntity(Context context) {
						return null;
					}

					@Override
					public void getParams(Bundle outParams) {
						outParams.putString("evt", evt);
					}

					@Override
					public String getUrl() {
						return AdUrls.counterUrl;
					}
				};
				try {
					NetworkClient.getInstance(context).request(String.class,
							request.getUrl() + request.getGetMethodUrl(context), "GET", null);
				} catch (PBException e) {
					PBLog.e("report " + evt + ": " + e.getMessage());
				}
			}
		}.start();
	}

	public void release() {
		// Locks the class as getInstance does, so the next getInstance builds a new manager.
		// Threads already started keep their context.
		synchronized (ReportManager.class) {
			instance = null;
		}
	}
}
