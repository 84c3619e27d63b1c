/*
 * Builds the JSON ad request for one ad slot from app ids, device ids, screen metrics, OS version,
 * network state and nearby cell and Wi-Fi data. buildAdRequestForSlot drives it: it reads the
 * cached app and channel ids and calls getDeviceId, getMacAddress, toVersionJson and
 * buildNetworkJson, which in turn calls isWifiConnected, getCellInfo and getWifiList. Static
 * fields keep the app id, channel id, shell version and display metrics after first load, so they
 * are shared by every caller in the process. Debug mode is read from preferences on each request
 * and swaps in the debug media and slot ids; types registered with addAcceptAdType reach a request
 * only if registered before it is built.
 */
package com.fenvezo.sdk.util;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fenvezo.sdk.AdSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestHelper {
	private static String appId;
	private static String channelId;
	private static boolean debugMode;
	private static double shellVersion;
	private static String debugMediaId = "YOUR_DEBUG_MEDIA_ID";
	private static String debugNativeSlotId = "YOUR_DEBUG_SLOT_ID_9";
	private static String debugSplashSlotId = "YOUR_DEBUG_SLOT_ID_4";
	private static String debugBannerSlotId = "YOUR_DEBUG_SLOT_ID_5";
	private static String debugDefaultSlotId = "YOUR_DEBUG_SLOT_ID_DEFAULT";
	/**
	 * Maps an ad id to the distinct ad type codes registered for it, in insertion order; only
	 * non-debug requests read it.
	 */
	public static HashMap<String,JSONArray> acceptAdTypes = new HashMap<String,JSONArray>();
	
	/**
	 * Filled on the first getDisplayMetrics call and then reused, so later changes to the display
	 * are not picked up.
	 */
	private static DisplayMetrics displayMetrics = null;

	/**
	 * Loads from preferences only while the cached value is null; a null result is looked up again
	 * on the next call.
	 */
	public static String getAppId(Context context) {
		if(appId == null) {
			appId = PrefsHelper.getString(context, "appsid", true);
		}
		return appId;
	}
	
	public static void setAppId(Context context, String appsid){
		// An empty id is ignored, so the stored id stays unchanged.
		if(appsid.equals("")) return;
		appId = appsid;
		PrefsHelper.putString(context, "appsid", appsid, true);
	}

	/**
	 * Cached like getAppId but under the "chennelId" key; unlike setAppId, setChannelId stores any
	 * value, including an empty one.
	 */
	public static String getChannelId(Context context) {
		if(channelId == null) {
			channelId = PrefsHelper.getString(context, "chennelId", true);
		}
		return channelId;
	}
	
	public static void setChannelId(Context context, String channel){
		channelId = channel;
		PrefsHelper.putString(context, "chennelId", channel, true);
	}

	/**
	 * Reads preferences on every call rather than using the debugMode field, so a new setting
	 * takes effect on the next request.
	 */
	public static boolean isDebugMode(Context context) {
		return PrefsHelper.getBoolean(context, "debugMode");
	}
	
	public static void setDebugMode(Context context, boolean debug){
		debugMode = debug;
		PrefsHelper.putBoolean(context, "debugMode", debug);
	}

	public static double getShellVersion(Context context) {
		// Zero means not loaded yet, so a stored value that is missing, unparsable or 0 leaves it
		// at 0 and preferences are read again on each call.
		if(shellVersion == 0d) {
			try {
				shellVersion = Double.parseDouble(PrefsHelper.getString(context, "shellv", true));
			}
			catch (Exception e) {
				Logger.warn("shellv" + shellVersion);
			}
		}
		
		return shellVersion;
	}

	/**
	 * Missing parts stay 0, parts past the fourth are ignored and a non-numeric part becomes 0;
	 * for example "8.1" gives major 8, minor 1, micro 0, build 0.
	 */
	public static JSONObject toVersionJson(String versionStr) {
		int[] version = new int[] { 0, 0, 0, 0 };
		String[] temp = versionStr.split("\\.");
		for (int i = 0; i < temp.length && i < version.length; i++) {
			try {
				version[i] = Integer.parseInt(temp[i]);
			}
			catch (Exception e) {
				Logger.warn("version:" + android.os.Build.VERSION.RELEASE);
			}
		}
		JSONObject json = new JSONObject();
		try {
			json.put("major", version[0]);
			json.put("minor", version[1]);
			json.put("micro", version[2]);
			json.put("build", version[3]);
		}
		catch (Exception e) {
			Logger.log(e);
		}
		return json;
	}

	/**
	 * Returns at most one entry of three strings; any exception, such as a missing permission or
	 * too few fields, leaves the list empty.
	 */
	public static List<String[]> getCellInfo(Context context) {
		List<String[]> list = new ArrayList<String[]>();
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation location = telephony.getCellLocation();
			Logger.log("getLocation cell:", "" + location);
			if (location != null) {
				String info[] = new String[3];
				if (location instanceof GsmCellLocation) {
					GsmCellLocation loc = (GsmCellLocation) location;
					info[0] = "" + loc.getCid();
					info[1] = "" + loc.getLac();
					info[2] = 0 + "";
				}
				else {

					// For non-GSM locations, fields 0, 3 and 4 of the comma-split text, with
					// brackets removed, fill the entry.
					String temp[] = location.toString().replace("[", "").replace("]", "").split(",");
					info[0] = temp[0];
					info[1] = temp[3];
					info[2] = temp[4];
				}
				list.add(info);
			}
		}
		catch (Exception e) {
			Logger.log(e);
		}
		return list;
	}

	/**
	 * Returns null on failure; buildAdRequestForSlot then leaves out the type 1 id entry.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return telephony.getDeviceId();
		}
		catch (Exception e) {
			// without the phone-state permission there is no device id; the request goes without it
			Logger.log("getDeviceId", e);
			return null;
		}
	}

	/**
	 * Returns an empty string when the Wi-Fi state permission is missing or the lookup throws.
	 */
	public static String getMacAddress(Context context) {
		String mac = "";
		if (HttpUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE))
			try {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

				WifiInfo info = wifi.getConnectionInfo();
				Logger.log(info.getMacAddress());
				mac = info.getMacAddress();
			}
			catch (Exception e) {
			}
		return mac;
	}

	/**
	 * Type codes are 1 for a connected Wi-Fi, 2 for an unknown mobile type, 3 for GPRS, EDGE or
	 * CDMA and 4 otherwise, so LTE without Wi-Fi gives 4. A JSONException passes to the caller,
	 * where buildAdRequestForSlot catches it.
	 */
	public static JSONObject buildNetworkJson(Context context) throws JSONException {

		int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
		try {
			// On failure networkType stays NETWORK_TYPE_UNKNOWN, which maps to type 2 when Wi-Fi
			// is not connected.
			networkType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
		}
		catch (Exception e) {
			Logger.log("getNetworkType", e);
		}

		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		JSONObject obj = new JSONObject();
		obj.put("ip", "");

		// A connected Wi-Fi takes precedence over the cellular type.
		if (isWifiConnected(context)) {
			obj.put("type", 1);
		}
		else {
			// maps the telephony network type to the request's network type code
			switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					obj.put("type", 2);
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
					obj.put("type", 3);
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					obj.put("type", 4);
					break;
				default:
					obj.put("type", 4);
					break;
			}

		}

		obj.put("cellular_operator", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getSimOperator());
		// When the cell or Wi-Fi lookup fails, these arrays are built from empty lists.
		obj.put("cellular_id", HttpUtils.toJsonArray(getCellInfo(context)));
		obj.put("wifis", HttpUtils.toJsonArray(getWifiList(context)));
		obj.put("mac", getMacAddress(context));
		obj.put("rssi", 0);

		return obj;
	}
	
	/**
	 * Only the Wi-Fi network is checked; false when its info is null, it is not connected, or the
	 * lookup throws.
	 */
	public static boolean isWifiConnected(Context context) {
		boolean connected = false;
		try {
			ConnectivityManager conman = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] infos = new NetworkInfo[] { conman
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI) };
			for (NetworkInfo info : infos) {
				if (info != null && info.isConnected()) {
					connected = true;
					break;
				}
			}
			Logger.log("VideoManager.isWifiEnabled" + connected);
		}
		catch (Exception e) {
			Logger.log("isWifiEnabled", e);
		}
		return connected;
	}
	
	/**
	 * Uses the application context's window manager; the first caller's metrics are kept for all
	 * later calls.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context){
		if(displayMetrics == null){
			displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
			wm.getDefaultDisplay().getMetrics(displayMetrics);
		}
		return displayMetrics;
	}

	/**
	 * Keeps up to five access points, strongest first, each as lowercase BSSID without colons plus
	 * the absolute level; for example "AA:BB:CC:DD:EE:FF" at -45 becomes ["aabbccddeeff", "45"].
	 * The list is empty without the permission, with Wi-Fi disabled, or on any exception.
	 */
	public static List<String[]> getWifiList(Context context) {
		List<String[]> list = new ArrayList<String[]>();
		try {
			if (HttpUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled()) {
					List<ScanResult> scanResult = wifiManager.getScanResults();

					// Sorts the returned scan list in place before the first five are taken.
					Collections.sort(scanResult, new WifiSignalComparator());
					for (int i = 0; i < scanResult.size() && i < 5; i++) {
						ScanResult r = scanResult.get(i);
						String[] wifi = new String[] {
								r.BSSID.replace(":", "").toLowerCase(),
								Math.abs(r.level) + ""
						};
						list.add(wifi);
					}
				}
			}
		}
		catch (Exception e) {
			Logger.log(e);
		}
		return list;
	}

	/**
	 * Uses the AdSize's own ad id as the slot id.
	 */
	public static JSONObject buildAdRequest(Context context, AdSize adSize){
		return buildAdRequestForSlot(context, adSize, adSize.getAdid());
	}
	
	/**
	 * Any exception inside the try is logged and the partly filled object is returned, so later
	 * sections such as adslots or extra can be missing.
	 */
	public static JSONObject buildAdRequestForSlot(Context context, AdSize adSize, String adslotId){
		JSONObject adReqQuery = new JSONObject();
		int width = getDisplayMetrics(context).widthPixels;
		int height = getDisplayMetrics(context).heightPixels;
		float density = getDisplayMetrics(context).density;
		try {
			
			JSONObject mediaJson = new JSONObject();
			JSONObject appJson = new JSONObject();
			if(isDebugMode(context)){
				mediaJson.put("id", debugMediaId);
			}else{
				mediaJson.put("id", getAppId(context));
			}
			mediaJson.put("channel_id", getChannelId(context));
			mediaJson.put("type", 1);
			appJson.put("package_name", context.getPackageName());
			appJson.put("categories", new JSONArray());
			mediaJson.put("app", appJson);
			
			JSONObject siteJson = new JSONObject();
			siteJson.put("domain", "");
			siteJson.put("categories", new JSONArray());
			siteJson.put("urls", "");
			mediaJson.put("site", siteJson);

			adReqQuery.put("media", mediaJson);

			JSONObject deviceJson = new JSONObject();

			JSONArray ids = new JSONArray();
			String imei = getDeviceId(context);
			// The device id entry (type 1) is added only when the id is non-empty, while the MAC
			// entry (type 2) is always added, even with an empty id.
			if (imei != null && !imei.equals("")) {
				JSONObject deviceInfoJson = new JSONObject();
				deviceInfoJson.put("type", 1);
				deviceInfoJson.put("id", imei);
				deviceInfoJson.put("md5", false);
				deviceInfoJson.put("compact", false);
				ids.put(deviceInfoJson);
			}

			JSONObject macJson = new JSONObject();
			macJson.put("type", 2);
			macJson.put("id", getMacAddress(context));
			macJson.put("md5", false);
			macJson.put("compact", false);
			ids.put(macJson);

			deviceJson.put("type", 2).put("ids", ids).put("os_type", 1).put("screen_density", density)
					.put("brand", android.os.Build.BRAND).put("model", android.os.Build.MODEL)
					.put("screen_size", new JSONObject().put("width", width).put("height", height))
					.put("os_version", toVersionJson(android.os.Build.VERSION.RELEASE));

			adReqQuery.put("device", deviceJson);

			JSONObject networkJson = buildNetworkJson(context);
			adReqQuery.put("network", networkJson);

			JSONObject clientJson = new JSONObject();
			// "2.001" parses to major 2, minor 1, micro 0, build 0.
			clientJson.put("type", 1).put("version", toVersionJson("2.001"));
			adReqQuery.put("client", clientJson);

			adReqQuery.put("geo", new JSONObject());

			JSONArray adSlots = new JSONArray();
			JSONObject slot = new JSONObject();
			// In debug mode the slot id depends only on the slot type (4, 9, 5 or any other), the
			// adslotId argument is ignored, accept_adtype is never sent and the request is marked
			// debug.
			if(isDebugMode(context)){
				slot
				.put("type", adSize.getAdSlotType())
				.put("size", new JSONObject().put("width", adSize.getWidth()).put("height", adSize.getHeight()))
				.put("styles", new JSONArray())
				.put("capacity", adSize.getAdNumber())
				.put("templates", new JSONArray())
				.put("promotions", new JSONArray())
				.put("need_render", adSize.isNeedRender()?1:0);
				if(adSize.getAdSlotType() == 4){
					slot.put("id", debugSplashSlotId);
				}else if(adSize.getAdSlotType() == 9){
					slot.put("id", debugNativeSlotId);
				}else if(adSize.getAdSlotType() == 5){
					slot.put("id", debugBannerSlotId);
				}else{
					slot.put("id", debugDefaultSlotId);
				}
				adReqQuery.put("debug", true);
			}else{
				slot.put("id", adslotId);
				slot.put("type", adSize.getAdSlotType())
				.put("size", new JSONObject().put("width", adSize.getWidth()).put("height", adSize.getHeight()))
				.put("styles", new JSONArray())
				.put("capacity", adSize.getAdNumber())
				.put("templates", new JSONArray())
				.put("promotions", new JSONArray())
				.put("need_render", adSize.isNeedRender()?1:0);
				// Looked up by adSize.getAdid(), not by adslotId, so a request for another slot id
				// carries the types registered under the AdSize's id.
				JSONArray acceptTypes = getAcceptAdTypes(adSize.getAdid());
				if(acceptTypes.length()>0){
					slot.put("accept_adtype", acceptTypes);
				}
			}
			
			
			adSlots.put(slot);

			
			adReqQuery.put("adslots", adSlots);

			JSONObject extra = new JSONObject();
			extra.put("shellv", getShellVersion(context));
			adReqQuery.put("extra", extra);

			Logger.log("createAdReqQuery="+adReqQuery.toString());
		}
		catch (Exception e) {
			Logger.log("core", "params"+e.toString());
		}
		return adReqQuery;
	}
	
	/**
	 * Copies the bitmap into a new ARGB_8888 bitmap and draws the asset icon at its bottom-left
	 * corner; returns null if either bitmap is null.
	 */
	public static Bitmap addWatermark(Bitmap bitmap){
		Bitmap icon = HttpUtils.loadAssetBitmap("droi_water_img.png");
		if(bitmap==null || icon == null){
			return null;
		}
		
		int w = bitmap.getWidth();
    	int h = bitmap.getHeight();
		int iw = icon.getWidth();
    	int ih = icon.getHeight();
    	Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  
    	Canvas canvas = new Canvas(result);
    	canvas.drawBitmap(bitmap, 0, 0, null);
    	canvas.drawBitmap(icon, 0, h-ih, null);
    	canvas.save(Canvas.ALL_SAVE_FLAG);  
    	canvas.restore();
		return result;
	}
	
	/**
	 * Adds the type to the slot's list unless it is already there; for example adding 3, 3 and
	 * then 5 for one slot leaves [3, 5].
	 */
	public static void addAcceptAdType(String adslotId, int type){
		if(acceptAdTypes.containsKey(adslotId)){
			JSONArray types = acceptAdTypes.get(adslotId);
			for(int i=0; i<types.length(); i++){
				if(types.optInt(i) == type){
					return;
				}
			}
			types.put(type);
			acceptAdTypes.put(adslotId, types);
		}else{
			JSONArray types = new JSONArray();
			types.put(type);
			acceptAdTypes.put(adslotId, types);
		}
	}
	
	/**
	 * Returns the stored array itself, so changes to it change the registry; when the slot is
	 * absent it returns a new empty array.
	 */
	private static JSONArray getAcceptAdTypes(String adslotId){
		JSONArray typesArray = new JSONArray();
		if(acceptAdTypes.containsKey(adslotId)){
			typesArray = acceptAdTypes.get(adslotId);
		}
		return typesArray;
	}
	

}
