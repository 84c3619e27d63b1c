package com.ralnevio.v4.leapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Map;

/**
 * App Store的Leapp支持
 * 
 */
public class AppUtils {

	/**
	 * 获取应用所在的包
	 * 
	 * @param activity
	 *            应用主Activity
	 * @return 包名
	 */
	public static String getAppPackageName(Activity activity) {
		// Any exception gives null.
		try {
			return activity.getPackageName();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 是否安装应用商店
	 * 
	 * @param context
	 *            上下文
	 * @return true已安装，false未安装
	 */
	public static boolean isAppStoreInstalled(Context context) {
		boolean isInstalled = false;
		try {
			// MATCH_UNINSTALLED_PACKAGES also matches the store when it was uninstalled with its
			// data kept, so true is returned then too.
			context.getPackageManager().getApplicationInfo(
					"com.lenovo.leos.appstore", PackageManager.MATCH_UNINSTALLED_PACKAGES);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}

		return isInstalled;
	}

	/**
	 * 是否安装指定应用
	 * 
	 * @param context
	 *            上下文
	 * @param packagename
	 *            应用包名
	 * @return true已安装 false未安装
	 */
	public static boolean isAppInstalled(Context context, String packagename) {
		boolean isInstalled = false;

		// Null or empty names return false without querying the package manager.
		if (packagename == null || "".equals(packagename))
			return false;

		try {
			// A missing package shows up as NameNotFoundException, not as null.
			if (context
					.getPackageManager()
					.getApplicationInfo(packagename, 0) != null)
				isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}

		return isInstalled;
	}

	/**
	 * 打开leapp
	 * 
	 * @param leappInfo
	 *            leapp参数
	 * @param context
	 *            上下文
	 * @return false已通过应用商店打开，true未打开
	 */
	public static boolean launchLeapp(String leappInfo, Context context) {
		// Only recognised leapp info with the store present is handled; otherwise true tells the
		// caller the link was not opened.
		if (LeappUrlParser.isLeappInfo(leappInfo)
				&& isAppStoreInstalled(context)) {

			Map<String, String> appInfo = LeappUrlParser.parse(leappInfo);
			// versioncode must be numeric, and cType must be present for the checks below.
			int leappVersionCode = Integer.parseInt(appInfo.get("versioncode"));
			int appStoreVersionCode = getAppStoreVersionCode(context);
			String targetUrl = appInfo.get("initUrl");
			String source = appInfo.get("source");
			String packagename = appInfo.get("packages");
			String cType = appInfo.get("cType");
			// Store versions 240 to 80099 open the target URL page, and 80100 and above open the
			// app page by package and version; example: version 80100 with cType "2" takes the
			// second branch, while cType "1" or a store below 240 returns true.
			if (appStoreVersionCode >= 240 && appStoreVersionCode < 80100
					&& cType.equals("2")) {
				StringBuilder sb = new StringBuilder();
				sb.append("leapp://ptn/activity.do?targetUrl=");
				sb.append(targetUrl);
				sb.append("&Source=");
				sb.append(source);

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(sb.toString()));
				context.startActivity(intent);
				// False means the store was asked to open the link.
				return false;
			} else if (appStoreVersionCode >= 80100 && cType.equals("2")) {
				StringBuilder sb = new StringBuilder();
				sb.append("leapp://ptn/appinfo2.do?packagename=");
				sb.append(packagename);
				sb.append("&versioncode=");
				sb.append(leappVersionCode);
				sb.append("&Source=");
				sb.append(source);

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(sb.toString()));
				context.startActivity(intent);
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取应用的版本号
	 * 
	 * @param context
	 *            上下文
	 * @return 应用的版本号
	 */
	public static int getAppVersionCode(Activity context) {
		// Stays 0 if the lookup fails.
		int versionCode = 0;
		try {
			String packname = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packname, 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	/**
	 * 获取应用商店版本号
	 * 
	 * @param context
	 *            上下文
	 * @return versionCode
	 */
	public static int getAppStoreVersionCode(Context context) {
		// Stays 0 when the store is absent, which matches neither version range in launchLeapp.
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					"com.lenovo.leos.appstore", 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * True only when an active network is both connected and in CONNECTED state; a null context or
	 * any exception gives false.
	 */
	public static final boolean isNetworkConnected(Context context) {

		if (context == null) {
			return false;
		} else {
			try {
				ConnectivityManager connectivity = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null) {
					NetworkInfo info = connectivity.getActiveNetworkInfo();
					if (info != null && info.isConnected()) {
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

}
