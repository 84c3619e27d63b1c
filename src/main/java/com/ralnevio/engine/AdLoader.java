package com.ralnevio.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.ralnevio.exception.PBException;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.c.AdUrls;
import com.ralnevio.v4.f.NetworkClient;
import com.ralnevio.v4.l.BaseRequest;
import com.ralnevio.v4.store.DataStore;

import org.apache.http.HttpEntity;

/** Loads an interstitial from AdUrls.adUrl in the background into the DataStore and tells the service's handler. */
public class AdLoader {
	static final String AD_TYPE = "interstitial";
	private static AdLoader instance;
	private Context context;
	private Handler handler;
	private DataStore dataStore;
	private Thread worker;

	/**
	 * One loader per process. Each call replaces the context and handler, so the last caller's
	 * handler gets the progress message.
	 */
	public static synchronized AdLoader getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new AdLoader();
		}
		instance.context = context;
		instance.handler = handler;
		return instance;
	}

	public synchronized void setDataStore(DataStore dataStore) {
		this.dataStore = dataStore;
	}

	/**
	 * Only one load at a time; a call during a load does nothing.
	 */
	public synchronized void start() {
		if (worker != null) {
			return;
		}
		worker = new Thread() {
			@Override
			public void run() {
				try {
					BaseRequest request = new BaseRequest() {
						@Override
						public HttpEntity getEntity(Context context) {
							return null;
						}

						@Override
						public void getParams(Bundle outParams) {
							outParams.putString("adtype", AD_TYPE);
						}

						@Override
						public String getUrl() {
							return AdUrls.adUrl;
						}
					};
					String ad = NetworkClient.getInstance(context).request(String.class,
							request.getUrl() + request.getGetMethodUrl(context), "GET", null);
					// A load that stop or a newer start replaced neither saves nor reports,
					// because worker no longer points at this thread.
					synchronized (AdLoader.this) {
						if (worker == this) {
							if (dataStore != null) {
								dataStore.save(AD_TYPE, ad);
							}
							// arg1 of 100 marks the progress as full.
							handler.obtainMessage(ChanceAdService.MSG_UPDATE_PROGRESS, 100, 0).sendToTarget();
						}
					}
				} catch (PBException e) {
					// A failed load is only logged, and no message reaches the handler.
					PBLog.e("load ad: " + e.getMessage());
				} finally {
					synchronized (AdLoader.this) {
						if (worker == this) {
							// Clears only its own slot, so a newer worker is not forgotten.
							worker = null;
						}
					}
				}
			}
		};
		worker.start();
	}

	public synchronized void stop() {
		// Does not interrupt the thread. Its request finishes, the result is discarded, and the
		// next start may run at once.
		worker = null;
	}
}
