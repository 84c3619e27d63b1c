package com.galrovel.android.sdk.zplayad.ads.intersititial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.galrovel.android.sdk.zplayad.api.Endpoints;
import com.galrovel.android.sdk.zplayad.entity.ADSize;
import com.galrovel.android.sdk.zplayad.entity.AdEntity;
import com.galrovel.android.sdk.zplayad.entity.AdReport;
import com.galrovel.android.sdk.zplayad.resource.ResourceLoader;
import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.util.app.AppInfo;
import com.galrovel.android.sdk.zplayad.util.download.DownloadHelper;
import com.galrovel.android.sdk.zplayad.downloadbrowser.AdConstants;
import com.galrovel.android.sdk.zplayad.downloadbrowser.DialogFactory;
import com.galrovel.android.sdk.zplayad.downloadbrowser.AdDialogs;
import com.galrovel.android.sdk.zplayad.downloadbrowser.AdSizeUtil;
import com.galrovel.android.sdk.zplayad.downloadbrowser.WebViewFactory;
import com.galrovel.android.sdk.zplayad.util.net.AdReporter;
import com.galrovel.android.sdk.zplayad.util.net.HttpRequest;
import com.galrovel.android.sdk.zplayad.util.prefs.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告类
 */
public abstract class BaseIntersititialAD implements IntersititialADListener {

	/**
	 * 日志输出的标签
	 */
	protected final String logTag;

	protected  int preload;

	/**
	 * 请求超时的时间(毫秒)
	 */
	protected final int timeoutMillis;

	protected Activity activity;
	protected IntersititialADListener listener;

	/**
	 * 广告位id，用于联网获取参数
	 */
	protected String adLocationId;

	/**
	 * 广告实体
	 */
	protected AdEntity adEntity;

	protected ADSize adSize;

	/**
	 * 回调接口
	 */
	protected IntersititialADListener callbackListener;

	protected boolean showPending;

	protected boolean requestFailed;

	protected Handler handler;

	protected Dialog dialog;

	protected FrameLayout rootLayout;
	protected FrameLayout contentLayout;

	protected WebView webView;

	protected final int webViewId;
	protected final int closeButtonId;

	protected boolean destroyed;

	/**
	 * 关闭标识
	 */
	protected int closeFlag;

	public enum LoadState {
		NOACTION,
		REQUESTING,
		PREPARED
	}

	/**
	 * 标志出广告对象的准备情况
	 */
	protected LoadState state;

	/**
	 * Inputs are stored without checks. A null activity is only caught later, when requestAd
	 * reports failure.
	 */
	public BaseIntersititialAD(Activity activity, String adLocationId, IntersititialADListener listener) {
		logTag = "IntersititialAD";
		timeoutMillis = 5000;
		webViewId = 140672;
		closeButtonId = 140673;
		this.activity = activity;
		this.listener = listener;
		this.adLocationId = adLocationId;
		// 内部回调先经过自身，再转发给外部监听器
		callbackListener = this;
		// Handler() binds to the constructing thread's Looper, and load timeouts are posted to it.
		// Construct this object on a thread with a Looper, normally the UI thread.
		handler = new Handler();
		destroyed = false;
		// The default of 1 keeps the close button visible unless the server config sets isClose to
		// 0.
		closeFlag = 1;
	}

	/**
	 * 请求广告的主方法
	 */
	public void requestAd() {
		// The state is set before the activity check, so a call that fails that check still leaves
		// the state REQUESTING.
		state = LoadState.REQUESTING;

		// 检测参数，参数有错直接返回错误代码
		if (activity == null) {
			callbackListener.onIntersititialRequestFailed("\u53c2\u6570\u83b7\u53d6\u9519\u8bef");
			return;
		}

		// 在子线程中获取请求广告的参数
		HttpRequest requestParams = new HttpRequest(
				Endpoints.Urls.getAdRequestUrl(), activity);
		// Parameters are gathered on a worker thread. On success they come back on the UI thread
		// through onRequestParamsReady.
		new RequestParamsTask(this, requestParams).execute(new Void[0]);
	}

	/**
	 * 核实参数
	 */
	protected void checkParams(Activity activity, IntersititialADListener listener) {

		// Activity 不可为空
		if (activity == null) {
			throw new RuntimeException("The param \"activity\" should not be null!!");
		}
		// 监听器不可为空
		if (listener == null) {
			throw new RuntimeException("The param \"listener\" should not be null!!");
		}
	}

	/**
	 * This hook is empty here; subclasses send the actual request from it. It runs only when
	 * parameter building succeeded.
	 */
	protected void onRequestParamsReady(HttpRequest requestParams) {
	}

	/**
	 * 解析服务器返回的广告信息
	 */
	protected boolean parseResponse(String response) {
		// Returns true only when every required field parsed. Every false path has already
		// reported failure through callbackListener, so callers must not report it again.
		boolean result = false;

		try {
			// 解析返回的json数据
			JSONObject jsonObject = new JSONObject(response);
			// A missing "data" key throws and ends in the catch below. An empty value or the
			// literal text "null" also means no ad.
			String dataStr = jsonObject.getString("data");
			if (dataStr == null || "".equals(dataStr) || "null".equals(dataStr)) {
				callbackListener.onIntersititialRequestFailed("\u65e0\u5e7f\u544a");
				AdLog.warn("IntersititialAD", "\u63d2\u5c4f \u65e0\u5e7f\u544a");
				return false;
			}

			jsonObject = jsonObject.getJSONObject("data");
			adEntity = new AdEntity();
			// 封装信息
			adEntity.setRequestId(jsonObject.getString("requestId"));
			adEntity.setRequestBackData(jsonObject.getString("requestBackData"));
			adEntity.setAdId(jsonObject.getString("adId"));
			adEntity.setAdWidth(jsonObject.getInt("adWidth"));
			adEntity.setAdHeight(jsonObject.getInt("adHeight"));
			// Sizes that are zero or negative are rejected here because createAdView scales the
			// view from them.
			if (adEntity.getAdWidth() <= 0 || adEntity.getAdHeight() <= 0) {
				callbackListener.onIntersititialRequestFailed("\u5e7f\u544a\u6570\u636e\u4e0d\u5408\u6cd5");
				AdLog.warn("IntersititialAD", "\u5e7f\u544a\u6570\u636e\u4e0d\u5408\u6cd5");
				return false;
			}
			adEntity.setAdType(jsonObject.getInt("adType"));
			adEntity.setHtml(jsonObject.getString("html"));
			AdLog.info("IntersititialAD", "html=" + adEntity.getHtml());
			adEntity.setUrl(jsonObject.getString("url"));
			adEntity.setResUrl(jsonObject.getString("resUrl"));
			adEntity.setDisplayTrackerUrl(jsonObject.getString("displayTrackerUrl"));
			adEntity.setClickTrackerUrl(jsonObject.getString("clickTrackerUrl"));
			adEntity.setClickType(jsonObject.getInt("clickType"));
			adEntity.setSupportPreDownload(jsonObject.getInt("supportPreDoload"));
			adEntity.setDownloadPackageName(jsonObject.getString("downloadPackageName"));
			adEntity.setDownloadFileName(jsonObject.getString("downloadFileName"));
			adEntity.setDownloadVersion(jsonObject.getInt("downloadVersion"));
			adEntity.setServerSupport(jsonObject.getInt("isServerSupport"));

			// 获取"preload"，缺失时默认为1
			try {
				preload = jsonObject.getInt("preload");
				adEntity.setPreload(preload);
			} catch (JSONException e) {
				preload = 1;
				adEntity.setPreload(preload);
			}

			// getJSONObject throws when "config" is absent, so the whole response then fails even
			// though the earlier fields were read.
			JSONObject configJsonObject = jsonObject.getJSONObject("config");
			if(configJsonObject != null) {
				closeFlag = configJsonObject.getInt("isClose");
			}

			result = true;
		} catch (JSONException e) {
			callbackListener.onIntersititialRequestFailed("\u5e7f\u544a\u6570\u636e\u4e0d\u5408\u6cd5");
			AdLog.error("IntersititialAD", "\u63d2\u5c4f\u8bf7\u6c42\u5931\u8d25", e);
		}

		return result;
	}

	/**
	 * 创建宿主View
	 */
	protected void createAdView() {
		// Needs adEntity from a successful parseResponse. Any exception is logged and swallowed,
		// so dialog may stay null afterwards.
		try{
			rootLayout = new FrameLayout(activity);
			rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			rootLayout.setBackgroundColor(0x88000000);
			{   // 这部分是为了让contentLayout在当前的容器中居中显示
				contentLayout = new FrameLayout(activity);
				FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				contentLayoutParams.gravity = Gravity.CENTER;
				rootLayout.addView(contentLayout, contentLayoutParams);
			}	// contentLayout

			// 获取屏幕的尺寸大小，通过计算调整广告的尺寸
			int containerWidth = AdConstants.dpToPx(activity, adEntity.getAdWidth());
			int containerHeight = AdConstants.dpToPx(activity, adEntity.getAdHeight());
			// 广告控件的宽和高不得超过屏幕宽和高的80%
			int screenWidth = (int) (Prefs.getInt(activity, "screenWidth") * 0.8f);
			int screenHeight = (int) (Prefs.getInt(activity, "screenHeight") * 0.8f);
			// 调整后
			adSize = AdSizeUtil.fitSize(containerWidth, containerHeight, screenWidth, screenHeight);
			// 打印测试
			AdLog.info("IntersititialAD", "\u5e7f\u544a\u5c3a\u5bf8==" + adSize.getWidth() + ":" + adSize.getHeight());
			// The layout params were attached by addView above, so changing their width and height
			// resizes contentLayout in place.
			contentLayout.getLayoutParams().width = adSize.getWidth();
			contentLayout.getLayoutParams().height = adSize.getHeight();

			{   // 广告核心的webview控件
				webView = WebViewFactory.create(activity);
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setBuiltInZoomControls(true);
				// setDisplayZoomControls exists only from API 11, so older devices keep the
				// default controls.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					webSettings.setDisplayZoomControls(false);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				// Fixed ids let other code find the WebView and close button by id.
				webView.setId(webViewId);
				FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				contentLayout.addView(webView, webViewParams);

				Button closeButton = new Button(activity);	// 关闭按钮
				closeButton.setId(closeButtonId);
				closeButton.setBackgroundDrawable(ResourceLoader.getDrawable("zplayad_btn_close", activity));
				// 设置close按钮的位置
				FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
						AdConstants.dpToPx(activity, 25),
						AdConstants.dpToPx(activity, 25),
						Gravity.RIGHT | Gravity.TOP);
				contentLayout.addView(closeButton, closeParams);
				// With isClose 0 the button is gone. Because the dialog is not cancelable, the
				// back key cannot close it either.
				if(closeFlag == 0) {
					closeButton.setVisibility(View.GONE);
				}

				ImageView galrovelAdFlag = new ImageView(activity);
				galrovelAdFlag.setImageDrawable(ResourceLoader.getDrawable("zplayad_ad_flag", activity));
				FrameLayout.LayoutParams galrovelAdFlagParams = new FrameLayout.LayoutParams(AdConstants.dpToPx(activity, 34), AdConstants.dpToPx(activity, 16));
				galrovelAdFlagParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
				contentLayout.addView(galrovelAdFlag, galrovelAdFlagParams);

				closeButton.setOnClickListener(new CloseClickListener(this));

				ImageView lenovoAdFlag = new ImageView(activity);
				lenovoAdFlag.setImageDrawable(ResourceLoader.getDrawable("zplayad_ad_flag_lenovo", activity));
				FrameLayout.LayoutParams lenovoAdFlagParams = new FrameLayout.LayoutParams(AdConstants.dpToPx(activity, 12), AdConstants.dpToPx(activity, 12));
				lenovoAdFlagParams.gravity = Gravity.LEFT | Gravity.TOP;
				contentLayout.addView(lenovoAdFlag, lenovoAdFlagParams);

			}   // webView

			// 弹出广告的dialog
			dialog = DialogFactory.create(activity);
			dialog.setContentView(rootLayout);

			// 插屏广告，加载时不允许用户取消
			dialog.setCancelable(false);
		}catch (Exception e){
			AdLog.error("IntersititialAD", e.getMessage(), e);
		}

	}

	/**
	 * 展示广告的主方法
	 */
	public void showAd() {
	}

	/**
	 * 销毁广告
	 */
	public void destroyAd() {
		// The listener is cleared first so that no outside callback fires during or after
		// teardown.
		destroyed = true;
		AdLog.info("IntersititialAD", "\u63d2\u5c4fDestory");
		listener = null;

		if (dialog != null) {
			// The dialog is cancelled before its views are detached and the WebView is destroyed.
			dialog.cancel();
		}
		if (contentLayout != null) {
			contentLayout.removeAllViews();
			contentLayout = null;
		}
		if (rootLayout != null) {
			rootLayout.removeAllViews();
			rootLayout = null;
		}
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		// After this call, show and click callbacks that read activity or webView must not run.
		activity = null;
	}

	/**
	 * 实现 IntersititialADListener 的各个方法
	 */
	@Override
	public void onIntersititialRequest(String info) {
		if (listener != null) {
			listener.onIntersititialRequest(info);
		}
	}

	@Override
	public void onIntersititialPrepare(String info) {
		if (listener != null) {
			listener.onIntersititialPrepare(info);
		}
	}

	@Override
	public void onIntersititialRequestFailed(String reason) {
		// The flag is set even when no outside listener is attached.
		requestFailed = true;
		if (listener != null) {
			listener.onIntersititialRequestFailed(reason);
		}
	}

	@Override
	public void onIntersititialShow(String info) {
		if (listener != null) {
			listener.onIntersititialShow(info);
		}
		// Requires webView to carry the AdEntity as its tag and activity to be non-null, so this
		// must not run after destroyAd.
		AdEntity adTag = (AdEntity) webView.getTag();
		// The fifth value is 0 for a show and 1 for a click. The other constant values match the
		// click report.
		AdReport report = new AdReport(
				Prefs.getString(activity, "appKey"),
				Prefs.getString(activity, "uuid"),
				adTag.getRequestId(),
				adTag.getAdId(),
				0,
				1,
				9999,
				1,
				Prefs.getString(activity, "initBackData"),
				adTag.getRequestBackData(),
				adTag.getDisplayTrackerUrl(),
				adTag.getClickTrackerUrl()
		);
		AdReporter.report(activity, report);

		//统计代码
		ParamMap extraMap = new ParamMap();
		extraMap.putExtra("SPECIAL_TOKEN", "YOUR_REAPER_TOKEN");
		extraMap.putExtra("SPECIAL_V_NAME", AppInfo.getVersionName(activity));
		extraMap.putExtra("SPECIAL_V_CODE", String.valueOf(AppInfo.getVersionCode(activity)));
		extraMap.putExtra("SPECIAL_CHANNEL", "galrovel");
		extraMap.putExtra("version", "1.3.0");
		AnalyticsTracker.getInstance().trackEvent("galrovel",
				"show",
				"Interstitial", 0, extraMap);
		//统计代码
		Log.i("avatar", "Nimbus Interstital Show");
	}

	@Override
	public void onIntersititialShowFailed(String reason) {
		// A show failure also sets requestFailed, the same flag as a request failure.
		requestFailed = true;
		if (listener != null) {
			listener.onIntersititialShowFailed(reason);
		}
	}

	@Override
	public void onIntersititialClick() {
		if (listener != null) {
			listener.onIntersititialClick();
		}
		// Same preconditions as onIntersititialShow: webView tag set, and not yet destroyed.
		AdEntity adTag = (AdEntity) webView.getTag();
		AdReport report = new AdReport(
				Prefs.getString(activity, "appKey"),
				Prefs.getString(activity, "uuid"),
				adTag.getRequestId(),
				adTag.getAdId(),
				1,
				1,
				9999,
				1,
				Prefs.getString(activity, "initBackData"),
				adTag.getRequestBackData(),
				adTag.getDisplayTrackerUrl(),
				adTag.getClickTrackerUrl()
		);
		AdReporter.report(activity, report);

		//统计代码
		ParamMap extraMap = new ParamMap();
		extraMap.putExtra("SPECIAL_TOKEN", "YOUR_REAPER_TOKEN");
		extraMap.putExtra("SPECIAL_V_NAME", AppInfo.getVersionName(activity));
		extraMap.putExtra("SPECIAL_V_CODE", String.valueOf(AppInfo.getVersionCode(activity)));
		extraMap.putExtra("SPECIAL_CHANNEL", "galrovel");
		extraMap.putExtra("version", "1.3.0");
		AnalyticsTracker.getInstance().trackEvent("galrovel",
				"click",
				"Interstitial", 0,extraMap);
		//统计代码
		Log.i("avatar", "Nimbus Interstital Click");
	}

	@Override
	public void onIntersititialDismiss() {
		if (listener != null) {
			listener.onIntersititialDismiss();
		}
	}


	/**
	 * 这是webview的核心类，所有广告内容的交互都是通过webview的跳转来是实现
	 */
	protected class AdWebViewClient extends WebViewClient {

		final BaseIntersititialAD ad = BaseIntersititialAD.this;

		/**
		 * Tracks the current page load. Each onPageStarted resets both flags.
		 */
		protected boolean timedOut;
		protected boolean pageLoaded;

		/**
		 * Does nothing once the page is marked loaded or failed. Otherwise it stops loading and
		 * reports a show failure.
		 */
		public void onLoadTimeout(WebView v) {

			if (!pageLoaded && !timedOut) {

				timedOut = true;
				v.stopLoading();
				AdLog.info("IntersititialAD", "\u63d2\u5c4f\u52a0\u8f7d\u8d85\u65f6");
				callbackListener.onIntersititialShowFailed("\u9875\u9762\u52a0\u8f7d\u8d85\u65f6");
			}
		}

		@Override
		public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {
			// A failed page is never shown: it fails like a timeout.
			if (!pageLoaded && !timedOut) {
				timedOut = true;
				callbackListener.onIntersititialShowFailed("\u9875\u9762\u52a0\u8f7d\u5931\u8d25");
			}
		}

		@Override
		public void onPageStarted(WebView v, String url, Bitmap favicon) {

			// Each page start posts a new timeout task. Tasks posted by earlier starts stay queued
			// and will still run.
			pageLoaded = false;
			timedOut = false;

			// 页面开始加载后启动超时检测
			handler.postDelayed(new LoadTimeoutTask(this, v), timeoutMillis);

			super.onPageStarted(v, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Always returns true, so the WebView never navigates to the clicked URL itself.
			boolean result = true;

			AdEntity adEntity = (AdEntity) view.getTag();
			// 点击跳转时，根据是否支持自己的协议,地址设置不同.
			if(0 == adEntity.getServerSupport()){
				// 不支持.
				AdLog.info("IntersititialAD", "\u670d\u52a1\u5668\u65e0\u6cd5\u5904\u7406\uff0c\u8df3\u8f6c\u5730\u5740\u4e3a\uff1a" + url);
				adEntity.setUrl(url);
			}else{
				// 支持自己的协议
				if(url.contains("clickFlag=galrovel")){
					AdLog.info("IntersititialAD", "\u68c0\u6d4b\u5230\u8df3\u8f6c url=" + url);
				}else{
					return  result;
				}
			}
			// 取消广告对话框的展示
			dialog.cancel();
			callbackListener.onIntersititialClick();

			// Type 1 downloads, type 2 opens the in-app browser, and type 3 opens an external
			// browser. Any other value only closes the dialog and reports the click.
			switch (adEntity.getClickType()) {

				case 1:
					// On Wi-Fi the download starts at once. On other networks the user is asked to
					// confirm first.
					boolean isWifi = HttpRequest.isWifi(activity);
					if(!HttpRequest.isNetworkAvailable(activity)) {
						Toast.makeText(activity, "\u5f53\u524d\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
					} else {
						if(isWifi) {
							AdLog.info("IntersititialAD", "\u70b9\u51fb\u4e0b\u8f7d");
							DownloadHelper.start(activity, adEntity);
						} else {
							AdDialogs.showConfirmDialog(activity, new DownloadChoiceCallback(this, adEntity));
						}
					}
					break;

				case 2:
					if(!HttpRequest.isNetworkAvailable(activity)) {
						Toast.makeText(activity, "\u5f53\u524d\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
					} else {
						if (AppInfo.isValidUrl(adEntity.getUrl(), activity)) {
							// 使用内置的浏览器打开
							AdDialogs.showBrowserDialog(activity, adEntity, null);
						}
					}
					break;

				case 3:
					if(!HttpRequest.isNetworkAvailable(activity)) {
						Toast.makeText(activity, "\u5f53\u524d\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
					} else {
						if (AppInfo.isValidUrl(adEntity.getUrl(), activity)) {
							// 使用系统的浏览器打开
							AdLog.info("IntersititialAD", "\u70b9\u51fb\u6253\u5f00\u7cfb\u7edf\u6d4f\u89c8\u5668");
							Uri uri = Uri.parse(adEntity.getUrl());
							// A browser with this specific package is preferred when it is
							// installed. Otherwise a generic VIEW intent lets the system pick an
							// app.
							if(AppInfo.isPackageInstalled(activity, "com.lenovo.browser")) { // 检测指定包名的应用是否存在
								Intent lenovoBrowserIntent = new Intent();
								lenovoBrowserIntent.setAction(Intent.ACTION_VIEW);
								lenovoBrowserIntent.setData(uri);
								lenovoBrowserIntent.setPackage("com.lenovo.browser");
								activity.startActivity(lenovoBrowserIntent);
							}else{
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								activity.startActivity(intent);
							}
						}
					}
					break;
			}
			return result;
		}
	}
}
