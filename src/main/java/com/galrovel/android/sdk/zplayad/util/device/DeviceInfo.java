package com.galrovel.android.sdk.zplayad.util.device;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.galrovel.android.sdk.zplayad.util.AdLog;

public class DeviceInfo {

	public static class Location {
		public double latitude;
		public double longitude;
	}

	/**
	 * 运营商 MCC+MNC
	 */
	public static String getPlmn(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getNetEnv(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	/**
	 * 最近一次的位置，没有时为 0
	 */
	public static Location getLocation(Context context) {
		Location location = new Location();
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				android.location.Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					location.latitude = last.getLatitude();
					location.longitude = last.getLongitude();
					break;
				}
			}
		} catch (SecurityException e) {
			AdLog.warn("DeviceInfo", "没有定位权限");
		}
		return location;
	}

	public static double getScreenInches(int width, int height, float density) {
		return Math.sqrt(width * width + height * height) / (160 * density);
	}
}
