/*
 * Static entry point that must run before Banner or Interstitial are built. init starts the
 * AnalyticsTracker, logs the version string and reads the app id through ServerConfig. Only when
 * an id is found does it pass that id to ServerConfig.JsonData and set sInit.
 */
package com.melvelix.ad.sdk;

import android.app.Activity;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.melvelix.ad.sdk.utiles.ServerConfig;

public class MelvelixAD {
	private static String version;
	private static String version_galrovel;
	private static String version_chance;
	private static String version_merge;
	private static String openAppId=null;
	private static final String TAG="LeAD";

	/**
	 * Banner, Interstitial and Recommend request nothing while this is false, and BannerXML
	 * finishes its activity.
	 */
	protected  static  boolean sInit=false;
	
	/**
	 * Returns the galrovel, chance and merge versions joined by " -- ", e.g. "1.3.0 -- 5.3.5 -- 2.1".
	 */
	public static String getVersion() {

		version_galrovel = "1.3.0";
		version_chance = "5.3.5";
		version_merge = "2.1";

		version = version_galrovel + " -- " + version_chance + " -- "
				+ version_merge;
		Log.i(TAG, "LeAD Version = " + version);

		return version;
	}


	public static void init(Activity activity) {
		// 统计初始化
		AnalyticsTracker.getInstance().showLog(true);
		AnalyticsTracker.getInstance().initialize(activity);
		AnalyticsTracker.getInstance().setAppToken("YOUR_APP_TOKEN");
		Log.i("avatar", "Chance Avatar Init");
		// 打印Lestore引擎版本号
		getVersion();
		openAppId = ServerConfig.openAppid(activity);
		if (openAppId != null) {
			ServerConfig.JsonData(activity, "interstitial", openAppId);
			sInit=true;
		}else{
			Log.i(TAG, "openAppId 为空，请检查MataData是否已赋值");
		}
	}
}
