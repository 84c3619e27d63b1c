package com.galrovel.android.sdk.zplayad.util.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galrovel.android.sdk.zplayad.entity.AdEntity;
import com.galrovel.android.sdk.zplayad.util.AdLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an ad's APK into the app's files on a background thread, then asks the system to
 * install it.
 */
public class DownloadHelper {

	static final String APK_TYPE = "application/vnd.android.package-archive";

	public static void start(final Activity activity, AdEntity entity) {
		final String url = TextUtils.isEmpty(entity.getDownloadUrl()) ? entity.getUrl() : entity.getDownloadUrl();
		String name = TextUtils.isEmpty(entity.getDownloadFileName()) ? Uri.parse(url).getLastPathSegment()
				: entity.getDownloadFileName();
		final File file = file(activity, name);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, file);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(ApkProvider.uri(activity, file), APK_TYPE);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							activity.startActivity(intent);
						}
					});
				} catch (IOException e) {
					AdLog.error("DownloadHelper", "下载失败：" + url, e);
				}
			}
		}).start();
	}

	static File file(Context context, String name) {
		File dir = new File(context.getFilesDir(), "zplayad_download");
		dir.mkdirs();
		return new File(dir, new File(TextUtils.isEmpty(name) ? "download.apk" : name).getName());
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * 文件后缀，不含查询串；没有时为 ""
	 */
	public static String getFileSuffix(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
