package com.galrovel.android.sdk.zplayad.ads.intersititial;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.util.app.AppInfo;
import com.galrovel.android.sdk.zplayad.util.device.DeviceInfo;
import com.galrovel.android.sdk.zplayad.downloadbrowser.NetworkHelper;
import com.galrovel.android.sdk.zplayad.util.net.HttpRequest;
import com.galrovel.android.sdk.zplayad.util.prefs.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw AsyncTask: doInBackground runs buildParams on a worker thread, and onPostExecute handles the
 * result on the UI thread.
 */
class RequestParamsTask extends AsyncTask {

	final BaseIntersititialAD owner;

	final HttpRequest requestParams;


	RequestParamsTask(BaseIntersititialAD owner, HttpRequest requestParams) {
		this.owner = owner;
		this.requestParams = requestParams;
	}


	/**
	 * Returns false if any step throws. Params added before the failure stay in requestParams.
	 */
	protected Boolean buildParams(Void... arg0) {

		boolean result = false;

		try {
			// 设置参数
			requestParams.addParam("appKey",
					Prefs.getString(owner.activity, "appKey"));

			requestParams.addParam("uuid",
					Prefs.getString(owner.activity, "uuid"));

			// Width and height are sent as 0, and adType is fixed at 3 for this ad kind.
			requestParams.addParam("adWidth", String.valueOf(0));

			requestParams.addParam("adHeight", String.valueOf(0));

			requestParams.addParam("adType", 3);

			requestParams.addParam("screenMode", NetworkHelper.getNetworkState(owner.activity));

			requestParams.addParam("initBackData",
					Prefs.getString(owner.activity, "initBackData"));

			requestParams.addParam("iswifi",
					HttpRequest.isWifi(owner.activity) ? 1 : 0);

			requestParams.addParam("adLocationID",
					owner.adLocationId);

			requestParams.addParam("plmn",
					DeviceInfo.getPlmn(owner.activity));

			requestParams.addParam("sdkVersion",
					"android1.3.0");

			requestParams.addParam("osVersion",
					DeviceInfo.getOsVersion());

			requestParams.addParam("netEnv",
					DeviceInfo.getNetEnv(owner.activity));

			//wifiList wifi的所有SSID
			WifiManager wifiManager = (WifiManager) owner.activity.getSystemService(Context.WIFI_SERVICE);

			List<ScanResult> scanResults = wifiManager.getScanResults();
			int arraysize = scanResults.size();

			List<String> ssidList = new ArrayList<String>();
			for (int i = 0; i < arraysize; ++i) {
				ssidList.add(scanResults.get(i).SSID);
			}
			requestParams.addParam("wifiList", ssidList);

			//获取基站信息
			TelephonyManager manager = (TelephonyManager)
					owner.activity.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation location = null;
			try {
				location = manager.getCellLocation();
			} catch (SecurityException e) {
				// 未获定位权限时不取基站信息
			}
			int cellInfo = 0;

			if (location != null && (location instanceof GsmCellLocation)) {
				AdLog.info("IntersititialAD", "GSM");
				cellInfo = ((GsmCellLocation) location).getCid();
			}
			// gsm & cdma 所以cdma会重新赋cellInfo
			if (location != null && (location instanceof CdmaCellLocation)) {
				cellInfo = ((CdmaCellLocation) location).getBaseStationId();
				AdLog.info("IntersititialAD", "CDMA");
			}

			// Stays 0 when there is no cell location or the location is of another type.
			requestParams.addParam("cellInfo", cellInfo);

			// 应用包名
			String packageName =
					owner.activity != null ? AppInfo.getPackageName(owner.activity) : null;
			requestParams.addParam("packageName", packageName);

			// 位置信息：先检查是否申请了定位权限
			PackageManager pack = owner.activity != null ? owner.activity.getPackageManager() : null;
			PackageInfo info = null;
			try {
				info = pack.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 获取到所有权限申请
			String[] permissions = info.requestedPermissions;
			boolean has_permission_coarse_location = false;
			boolean has_permission_fine_location = false;
			for (String permission : permissions) {
				if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
					has_permission_coarse_location = true;
				}
				if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
					has_permission_fine_location = true;
				}

			}
			// Both location permissions must be declared. With only one, the request sends "0.0"
			// for lat and lng.
			if (has_permission_fine_location && has_permission_coarse_location) {
				AdLog.info("IntersititialAD", "\u63d0\u4ea4\u4f4d\u7f6e");
				DeviceInfo.Location deviceLocation = DeviceInfo.getLocation(owner.activity);
				// 存在的话再获取经纬度
				requestParams.addParam("lat", deviceLocation.latitude);
				requestParams.addParam("lng", deviceLocation.longitude);
			} else {
				AdLog.info("IntersititialAD", "\u4e0d\u63d0\u4ea4\u4f4d\u7f6e");
				// 不存在的话经纬度直接为0吧
				requestParams.addParam("lat", "0.0");

				requestParams.addParam("lng", "0.0");
			}
			result = true;
		} catch (Exception e) {
			AdLog.error("IntersititialAD", "", e);
		}

		return result;
	}

	/**
	 * On false, failure is reported through the owner's callback. On true, the owner continues the
	 * request with the built params.
	 */
	protected void handleResult(Boolean result) {
		if (!result) {
			owner.callbackListener.onIntersititialRequestFailed("\u53c2\u6570\u83b7\u53d6\u9519\u8bef");
			AdLog.info("IntersititialAD", "\u53c2\u6570\u83b7\u53d6\u9519\u8bef");
		} else {
			owner.onRequestParamsReady(requestParams);

			super.onPostExecute(result);
		}
	}


	@Override
	protected Object doInBackground(Object[] objects) {

		return buildParams((Void[]) objects);
	}

	@Override
	protected void onPostExecute(Object result) {

		handleResult((Boolean) result);
	}
}
