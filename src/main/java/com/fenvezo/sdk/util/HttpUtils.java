package com.fenvezo.sdk.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.core.LandingPageActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求、图片加载与点击处理
 */
public class HttpUtils {

	/**
	 * Used for both the connect and the read timeout, 10 s each.
	 */
	private static final int TIMEOUT = 10000;

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** POST请求体为JSON，返回响应文本，失败时返回空串 */
	public static String postJson(Context context, String url, JSONObject body) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read returns -1 at end of stream, which ends the loop.
			for (int n = in.read(b); n > 0; n = in.read(b)) {
				buf.write(b, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return buf.toString("UTF-8");
		} catch (Exception e) {
			Logger.log("HttpUtils.postJson", url, e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 上报监测地址，须在工作线程中调用 */
	public static void pingUrl(Context context, String url) {
		try {
			HttpURLConnection conn = open(url);
			// getResponseCode sends the GET request. The body is never read.
			Logger.log("HttpUtils.pingUrl", url, conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			Logger.log("HttpUtils.pingUrl", url, e);
		}
	}

	/**
	 * Blocking network call. Returns null on failure or when the data cannot be decoded.
	 */
	public static Bitmap loadBitmap(String url) {
		try {
			HttpURLConnection conn = open(url);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			Logger.log("HttpUtils.loadBitmap", url, e);
			return null;
		}
	}

	/** 读取SDK包内的图片 */
	public static Bitmap loadAssetBitmap(String name) {
		// The leading "/" resolves the name from the classpath root, not from this package.
		InputStream in = HttpUtils.class.getResourceAsStream("/" + name);
		if (in == null) {
			Logger.warn("no asset " + name);
			return null;
		}
		return BitmapFactory.decodeStream(in);
	}

	public static Bitmap loadImage(String name) {
		return loadAssetBitmap(name);
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static JSONArray toJsonArray(List<String[]> list) {
		JSONArray array = new JSONArray();
		for (String[] item : list) {
			// Each String[] becomes a nested array, e.g. [["a","b"],["c"]].
			array.put(new JSONArray(Arrays.asList(item)));
		}
		return array;
	}

	/**
	 * 处理广告点击：{"url":..., "extra":{"act":...,"title":...,"durl":[...]}}。
	 * act为2时下载应用，否则在落地页中打开url
	 */
	public static void handleClick(Context context, AdView adView, JSONObject click) {
		Logger.log("HttpUtils.handleClick", click);
		String url = click.optString("url");
		JSONObject extra = click.optJSONObject("extra");
		// optInt gives 0 when act is absent, so a missing extra or any act other than 2 opens the
		// landing page.
		if (extra != null && extra.optInt("act") == 2) {
			download(context, url, extra);
		} else {
			LandingPageActivity.open(context, adView, url);
		}
	}

	/**
	 * 处理网页中的点击动作：{"url":..., "extra":"json串"}，返回{"actOk":...}
	 */
	public static JSONObject processAction(Context context, AdView adView, JSONObject action) throws JSONException {
		// Returns a failure object instead of throwing for a non-http url. The check also accepts
		// https.
		String url = action.optString("url");
		if (!url.startsWith("http")) {
			return new JSONObject().put("actOk", false).put("msg", "bad url").put("url", url);
		}
		// Here extra is JSON text that is parsed again, defaulting to "{}" when absent. Invalid
		// text throws JSONException to the caller.
		handleClick(context, adView, new JSONObject().put("url", url).put("extra", new JSONObject(action.optString("extra", "{}"))));
		return new JSONObject().put("actOk", true);
	}

	/** 交给系统下载，并上报下载监测(durl) */
	static void download(final Context context, String url, JSONObject extra) {
		// Enqueues on the caller's thread. Tracker pings go to a new thread because pingUrl must
		// not run on the UI thread.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(extra.optString("title"));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		final JSONArray trackers = extra.optJSONArray("durl");
		// Without durl there is nothing to report.
		if (trackers == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < trackers.length(); i++) {
					pingUrl(context, trackers.optString(i));
				}
			}
		}).start();
	}
}
