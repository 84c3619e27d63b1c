package com.galrovel.android.sdk.zplayad.util.net;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.galrovel.android.sdk.zplayad.downloadbrowser.NetworkHelper;
import com.galrovel.android.sdk.zplayad.entity.AdEntity;
import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.util.app.AppInfo;
import com.galrovel.android.sdk.zplayad.util.device.DeviceInfo;
import com.galrovel.android.sdk.zplayad.util.prefs.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The banner's and the splash's ad request: builds the params on a worker thread as the
 * interstitial does, sends them, and hands the parsed ad or the failure to the UI thread.
 */
public abstract class AdRequestTask extends AsyncTask<Void, Void, Boolean> {

	private final Activity activity;
	private final HttpRequest request;
	private final int adType;
	private final int adWidth;
	private final int adHeight;

	protected AdRequestTask(Activity activity, HttpRequest request, int adType, int adWidth, int adHeight) {
		this.activity = activity;
		this.request = request;
		this.adType = adType;
		this.adWidth = adWidth;
		this.adHeight = adHeight;
	}

	protected abstract void onAd(AdEntity ad);

	protected abstract void onFailed(String message);

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			request.addParam("appKey", Prefs.getString(activity, "appKey"));
			request.addParam("uuid", Prefs.getString(activity, "uuid"));
			request.addParam("adWidth", String.valueOf(adWidth));
			request.addParam("adHeight", String.valueOf(adHeight));
			request.addParam("adType", adType);
			request.addParam("screenMode", NetworkHelper.getNetworkState(activity));
			request.addParam("initBackData", Prefs.getString(activity, "initBackData"));
			request.addParam("iswifi", HttpRequest.isWifi(activity) ? 1 : 0);
			request.addParam("adLocationID", "");
			request.addParam("plmn", DeviceInfo.getPlmn(activity));
			request.addParam("sdkVersion", "android1.3.0");
			request.addParam("osVersion", DeviceInfo.getOsVersion());
			request.addParam("netEnv", DeviceInfo.getNetEnv(activity));
			List<String> ssids = new ArrayList<String>();
			for (ScanResult result : ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getScanResults()) {
				ssids.add(result.SSID);
			}
			request.addParam("wifiList", ssids);
			CellLocation cell = null;
			try {
				cell = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation();
			} catch (SecurityException e) {
				// 未获定位权限时不取基站信息
			}
			request.addParam("cellInfo", cell instanceof GsmCellLocation ? ((GsmCellLocation) cell).getCid()
					: cell instanceof CdmaCellLocation ? ((CdmaCellLocation) cell).getBaseStationId() : 0);
			request.addParam("packageName", AppInfo.getPackageName(activity));
			List<String> permissions = Arrays.asList(activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
			if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
					&& permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
				DeviceInfo.Location location = DeviceInfo.getLocation(activity);
				request.addParam("lat", location.latitude);
				request.addParam("lng", location.longitude);
			} else {
				request.addParam("lat", "0.0");
				request.addParam("lng", "0.0");
			}
			return true;
		} catch (Exception e) {
			AdLog.error("AdRequestTask", "参数获取错误", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ready) {
		if (!ready) {
			onFailed("参数获取错误");
			return;
		}
		request.request(new AdRequestCallback() {
			@Override
			public void onResponse(String response, String message) {
				if (response == null) {
					onFailed(message);
					return;
				}
				try {
					AdEntity ad = parse(response);
					if (ad == null) {
						onFailed("无广告");
					} else {
						onAd(ad);
					}
				} catch (JSONException e) {
					AdLog.error("AdRequestTask", "广告数据不合法", e);
					onFailed("广告数据不合法");
				}
			}
		});
	}

	/**
	 * The "data" object as the interstitial reads it; null when there is no ad.
	 */
	private static AdEntity parse(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		String data = json.getString("data");
		if ("".equals(data) || "null".equals(data)) {
			return null;
		}
		json = json.getJSONObject("data");
		AdEntity ad = new AdEntity();
		ad.setRequestId(json.getString("requestId"));
		ad.setRequestBackData(json.getString("requestBackData"));
		ad.setAdId(json.getString("adId"));
		ad.setAdWidth(json.getInt("adWidth"));
		ad.setAdHeight(json.getInt("adHeight"));
		if (ad.getAdWidth() <= 0 || ad.getAdHeight() <= 0) {
			throw new JSONException("adWidth/adHeight");
		}
		ad.setAdType(json.getInt("adType"));
		ad.setHtml(json.getString("html"));
		ad.setUrl(json.getString("url"));
		ad.setDisplayTrackerUrl(json.getString("displayTrackerUrl"));
		ad.setClickTrackerUrl(json.getString("clickTrackerUrl"));
		ad.setClickType(json.getInt("clickType"));
		ad.setDownloadPackageName(json.getString("downloadPackageName"));
		ad.setDownloadFileName(json.getString("downloadFileName"));
		ad.setDownloadVersion(json.getInt("downloadVersion"));
		ad.setServerSupport(json.getInt("isServerSupport"));
		return ad;
	}
}
