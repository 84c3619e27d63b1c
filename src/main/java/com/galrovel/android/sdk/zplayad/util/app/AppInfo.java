package com.galrovel.android.sdk.zplayad.util.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.URLUtil;

public class AppInfo {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context, context.getPackageName());
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context, context.getPackageName());
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 只接受 http/https 地址
	 */
	public static boolean isValidUrl(String url, Context context) {
		return URLUtil.isNetworkUrl(url);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		return packageInfo(context, packageName) != null;
	}

	private static PackageInfo packageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
