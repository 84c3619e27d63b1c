/*
 * Shows a full-screen splash ad inside a ViewGroup the caller supplies. Construction builds the
 * views right away when a uuid is stored, and otherwise first runs SDK init with the app id read
 * from the manifest meta-data. buildAdView creates a web view, a countdown, a skip button and two
 * flag images, then hands an ad request to RequestParamsTask. SplashWebViewClient attaches the
 * views only once the page reports full progress, and it treats navigations in the page as ad
 * clicks. Events go through callback, which is this object, so each one reaches the app's
 * listener, and show and click events also send a report and an analytics event.
 */
package com.galrovel.android.sdk.zplayad.ads.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.galrovel.android.sdk.zplayad.GalrovelAD;
import com.galrovel.android.sdk.zplayad.api.Endpoints;
import com.galrovel.android.sdk.zplayad.resource.ResourceLoader;
import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.util.download.DownloadHelper;
import com.galrovel.android.sdk.zplayad.util.net.AdReporter;
import com.galrovel.android.sdk.zplayad.util.net.HttpRequest;
import com.galrovel.android.sdk.zplayad.util.app.AppInfo;
import com.galrovel.android.sdk.zplayad.util.prefs.Prefs;
import com.galrovel.android.sdk.zplayad.downloadbrowser.AdConstants;
import com.galrovel.android.sdk.zplayad.downloadbrowser.AdDialogs;
import com.galrovel.android.sdk.zplayad.downloadbrowser.WebViewFactory;
import com.galrovel.android.sdk.zplayad.entity.AdEntity;
import com.galrovel.android.sdk.zplayad.entity.AdReport;

public class SplashAD implements View.OnClickListener, SplashADListener {

    String appId;
    private TextView skipButton;//跳过按钮
    private ViewGroup container;//内容
    private ImageView adFlagView;//广告标志View
    private ImageView partnerFlagView;//合作方标志View
    private SplashADListener listener;//执行回调
    private FrameLayout adContainer;//开屏广告容器View
    Activity activity;//Activity用于打开界面
    int width,height;//屏幕宽高
    WebView webView;//开屏广告可点击区域View
    /**
     * Set to this in the constructor, so each callback.onSplashX call runs the override below,
     * which forwards to listener and may add reporting.
     */
    SplashADListener callback;//自身回调
    TextView countdownView;//倒计时
    int countdown;//倒计时时间数
    /**
     * Bound to the thread that constructs this object, so the posted timeouts and progress
     * re-checks run there; destory clears them all.
     */
    Handler handler;//handle，用于发生消息至主线程
    boolean destroyed;//销毁状态
    /**
     * paused is set by pause() and when a type 2 click opens the in-app browser; only resume()
     * clears it.
     */
    boolean paused;//暂停状态

    /**
     * 构造方法，执行开屏展示
     * @param activity 允许开屏广告的Activity
     * @param container 开屏广告要加载至的ViewGroup
     * @param width  屏幕宽度单位像素
     * @param height 屏幕高度单位像素
     * @param listener  开屏广告的监听器
     */
    public SplashAD(Activity activity, ViewGroup container,int width,int height, SplashADListener listener) {
        // Runs first, so a null activity, container or listener throws before any field is set.
        checkParams(activity, container, listener);
        appId = "";
        this.width = width;
        this.height= height;
        this.activity = activity;
        this.listener = listener;
        this.container = container;
        destroyed = false;
        paused = false;
        callback = this;
        handler = new Handler();
        // 判断是否初始化
        String uuid = Prefs.getString(activity, "uuid");
        // A non-empty stored uuid means init already ran, so the views are built at once.
        // Otherwise SplashInitCallback builds them after init succeeds, or reports a failure.
        if (uuid != null && !"".equals(uuid)) {
            buildAdView();
        } else {
            GalrovelAD.init(activity, openAppid(activity), new SplashInitCallback(this));
        }
    }

    //显示广告
    final void buildAdView() {
        //初始化启动画面ViewGroup
        adContainer = new FrameLayout(activity);
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Attached to the caller's container at once, but it stays empty until the ad page
        // finishes loading.
        container.addView(adContainer,containerParams);

        //初始化广告板View
        webView = WebViewFactory.create(activity);
        // Each new client starts with its pageLoaded and timedOut flags false.
        webView.setWebViewClient(new SplashWebViewClient());

        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);

        //初始化广告计时器View
        countdownView = new TextView(activity);
        countdownView.setTextSize(16);
        countdownView.setBackgroundColor(0x88888888);
        countdownView.setTextColor(0xFFFFFFFF);
        countdownView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams(
                AdConstants.dpToPx(activity,60),
                AdConstants.dpToPx(activity, 35));
        countdownParams.gravity = Gravity.RIGHT|Gravity.TOP;
        // Sizes pass through dpToPx, but these margins of 10 and the ones below are raw pixels.
        countdownParams.rightMargin = 10;
        countdownParams.topMargin = 10;
        countdownView.setLayoutParams(countdownParams);
        // Being clickable, the view takes taps, so they do not reach the ad web view beneath it.
        countdownView.setClickable(true);
        countdownView.setText(String.valueOf(countdown));


        // 初始化跳过按钮View
        skipButton = new TextView(activity);
        skipButton.setTextSize(16);
        skipButton.setBackgroundColor(0x88888888);
        skipButton.setTextColor(0xFFFFFFFF);
        skipButton.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(
                AdConstants.dpToPx(activity,60),
                AdConstants.dpToPx(activity,35));
        skipParams.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        skipParams.rightMargin = 10;
        skipParams.bottomMargin = 10;
        skipButton.setLayoutParams(skipParams);
        skipButton.setClickable(true);
        skipButton.setText("跳过");
        // Only this view is routed to onClick, and a click on it closes the splash.
        skipButton.setOnClickListener(this);

        // 初始化广告标签 flag
        adFlagView = new ImageView(activity);
        Drawable drawable = ResourceLoader.getDrawable("zplayad_ad_flag", activity);
        adFlagView.setImageDrawable(drawable);
        FrameLayout.LayoutParams adFlagParams = new FrameLayout.LayoutParams(
                AdConstants.dpToPx(activity, 34),
                AdConstants.dpToPx(activity,16));
        adFlagParams.gravity = Gravity.LEFT|Gravity.BOTTOM;
        adFlagView.setLayoutParams(adFlagParams);

        // 初始化合作方 flag
        partnerFlagView = new ImageView(activity);
        Drawable partnerDrawable = ResourceLoader.getDrawable("zplayad_ad_flag_lenovo", activity);
        partnerFlagView.setImageDrawable(partnerDrawable);
        FrameLayout.LayoutParams partnerFlagParams = new FrameLayout.LayoutParams(
                AdConstants.dpToPx(activity,25),
                AdConstants.dpToPx(activity, 25));
        partnerFlagParams.gravity = Gravity.LEFT|Gravity.TOP;
        partnerFlagView.setLayoutParams(partnerFlagParams);

        if(activity == null){
            callback.onSplashFailed("参数获取错误");
            return;
        }
        HttpRequest adRequest = new HttpRequest(Endpoints.Urls.getAdRequestSecondaryUrl(), activity);//获取参数
        new RequestParamsTask(this,adRequest).execute();
    }

    //检查参数
    private void checkParams(Activity activity, ViewGroup container, SplashADListener listener) {
        // Each missing argument throws a RuntimeException that names it, so construction fails
        // fast instead of failing later inside buildAdView.
        if (activity == null)
            throw new RuntimeException("The param \"activity\" should not "
                    + "be null!!");
        if (container == null)
            throw new RuntimeException("The param \"container\" should not "
                    + "be null!!");
        if (listener == null)
            throw new RuntimeException("The param \"listener\" should not "
                    + "be null!!");
    }

    //关闭开屏动画，执行回调
    final void close() {
        // The close event is sent while the views still exist; teardown of views and pending tasks
        // follows.
        callback.onSplashClose();
        destory();
    }
    //拿接appid，为初始化做注备
    public static String openAppid(Activity activity){
        // Returns null whenever the lookup fails. That covers a missing key, absent meta-data
        // (metaData is then null, so getString throws) and any other caught exception, whose stack
        // trace is only printed.
        String appid = null;
        try {
            appid = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("lenovo.open.appid");
        } catch (Exception e){
            e.printStackTrace();
        }
        return appid;
    }
    /**
     * 销毁开屏广告
     */
    public void destory() {
        // Stops the countdown and pending checks, takes the views out and destroys the web view.
        destroyed = true;
        // A null token removes every pending runnable and message, so no load timeout or progress
        // re-check fires after teardown.
        handler.removeCallbacksAndMessages(null);
        // adContainer stays null if the views were never built, as when init failed; there is then
        // nothing to detach.
        if (adContainer != null) {
            container.removeView(adContainer);
            // The web view is detached first and destroyed after.
            webView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == skipButton) {//如果点击退出开屏动画
            close();
        }
    }

    @Override
    public void onSplashClick() {
        if (listener != null)
            listener.onSplashClick();
        // The web view's tag must hold the AdEntity, since the request id, ad id, back data and
        // tracker URLs of the report come from it.
        AdEntity adEntity = (AdEntity)webView.getTag();
        AdReport event = new AdReport(
                Prefs.getString(activity, "appKey"),
                Prefs.getString(activity, "uuid"),
                adEntity.getRequestId(),
                adEntity.getAdId(),
                1,
                1,
                9999,
                1,
                Prefs.getString(activity, "initBackData"),
                adEntity.getRequestBackData(),adEntity.getDisplayTrackerUrl(),adEntity.getClickTrackerUrl());
        AdReporter.report(activity, event);
        // AdReporter sends the click report. The analytics event below is a separate record that
        // carries the app's version name and code.
        ParamMap extraMap = new ParamMap();

        // In both show and click events, the 0 and 1 values passed to AdReport tell a show from a
        // click; the other fields are the same.
        extraMap.putExtra("SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
        extraMap.putExtra("SPECIAL_V_NAME",AppInfo.getVersionName(activity));
        extraMap.putExtra("SPECIAL_V_CODE",String.valueOf(AppInfo.getVersionCode(activity)));
        extraMap.putExtra("SPECIAL_CHANNEL","acme");
        extraMap.putExtra("version", "1.3.0");

        // Category and label are the same as in onSplashShow's event; only the action differs.
        AnalyticsTracker.getInstance().trackEvent("acme","click","Initial",0, extraMap);
        Log.i("avatar", "acme splash click");
    }

    @Override
    public void onSplashClose() {
        if (listener != null)
            listener.onSplashClose();
    }

    @Override
    public void onSplashFailed(String msg) {
        if (listener != null)
            listener.onSplashFailed(msg);
    }

    @Override
    public void onSplashShow() {
        if (listener != null)
            listener.onSplashShow();
        // Reached from onPageFinished the first time the page shows full progress; it needs the
        // same AdEntity tag as onSplashClick.
        AdEntity adEntity = (AdEntity)webView.getTag();
        AdReport event = new AdReport(
                Prefs.getString(activity, "appKey"),
                Prefs.getString(activity, "uuid"),
                adEntity.getRequestId(),
                adEntity.getAdId(),
                0,
                1,
                9999,
                1,
                Prefs.getString(activity, "initBackData"),
                adEntity.getRequestBackData(),adEntity.getDisplayTrackerUrl(),adEntity.getClickTrackerUrl());
        AdReporter.report(activity, event);

        ParamMap extraMap = new ParamMap();

        extraMap.putExtra("SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
        extraMap.putExtra("SPECIAL_V_NAME", AppInfo.getVersionName(activity));
        extraMap.putExtra("SPECIAL_V_CODE",String.valueOf(AppInfo.getVersionCode(activity)));
        extraMap.putExtra("SPECIAL_CHANNEL","acme");
        extraMap.putExtra("version", "1.3.0");
        AnalyticsTracker.getInstance().trackEvent("acme", "show", "Initial", 0, extraMap);
        Log.i("avatar", "Acme Splash Show");
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }


    /**
     * Tracks one page load. pageLoaded stops the views from being added twice, and timedOut marks
     * a load given up by timeout or error, so later finish events are ignored.
     */
    class SplashWebViewClient extends WebViewClient{
        final SplashAD ad = SplashAD.this;
        private boolean pageLoaded;
        private boolean timedOut;

        private SplashWebViewClient() {}

        public void handleTimeout(WebView webView) {
            // The timeout does nothing after a successful or failed load; otherwise it stops the load
            // and marks it timed out, so later finish events are ignored.
            if(!pageLoaded && !timedOut){
                timedOut = true;
                webView.stopLoading();
                callback.onSplashFailed("开屏加载超时");
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Both flags reset on every page start, and each start posts another 3000 ms
            // LoadTimeoutTask; destory removes any that are still pending.
            pageLoaded = false;
            timedOut = false;
            handler.postDelayed(new LoadTimeoutTask(this,view), 3000);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, final String url) {
            // Once the load has timed out or failed, finish events and scheduled re-checks end
            // here.
            if (timedOut) return;

            int progress = webView.getProgress();
            AdLog.debug("SplashAD", "开屏进度=" + progress + "%");

            // Completion is judged by progress rather than by the finish event alone. Example: a
            // finish at 70 takes the else branch and posts a re-check for 1000 ms later. A call at
            // 100 with pageLoaded still false attaches the views.
            if (progress >= 100 && !pageLoaded) {
                // Set first so the branch runs once; adding the same child view a second time
                // would throw IllegalStateException.
                pageLoaded = true;
                // FrameLayout draws later children on top, so the web view goes first and the
                // countdown, skip button and flags overlay it.
                adContainer.addView(SplashAD.this.webView);
                adContainer.addView(countdownView);
                adContainer.addView(skipButton);
                adContainer.addView(adFlagView);
                adContainer.addView(partnerFlagView);
                callback.onSplashShow();//执行自身展示回调
                // ShowTask gets its own thread instead of going through handler, so the handler
                // cleanup in destory does not reach it.
                new Thread(new ShowTask(this)).start();
            } else {
                handler.postDelayed(new ProgressCheckTask(this, webView, url), 1000);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            AdLog.debug("SplashAD", "errorCode=" + errorCode);
            // A failed page counts as timed out: it is never shown, and the splash fails at once.
            if(!pageLoaded && !timedOut){
                // timedOut also makes later onPageFinished calls and handleTimeout do nothing, so
                // the failure is reported only once.
                timedOut = true;
                callback.onSplashFailed("开屏加载失败");
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The tag must hold this ad's AdEntity. Every path returns true, so the web view never
            // navigates away from the ad page itself.
            final AdEntity adEntity = (AdEntity)view.getTag();

            // With serverSupport 0 every navigation counts as a click and its URL replaces the ad
            // URL; otherwise only URLs containing clickFlag=galrovel count.
            if(adEntity.getServerSupport() == 0){
                AdLog.debug("SplashAD", "服务器无法处理，跳转地址为：" + url);
                adEntity.setUrl(url);
            }else{
                // Example: with serverSupport 1, a link whose URL lacks clickFlag=galrovel returns
                // here with no click reported.
                if(!url.contains("clickFlag=galrovel")){
                    return true;
                }else{
                    AdLog.debug("SplashAD", "检测到跳转 url=" + url);
                }
            }

            // The click is reported before the click type is checked, so it counts even when the
            // action below is skipped for lack of network or an invalid URL.
            callback.onSplashClick();//开屏点击回调
            switch (adEntity.getClickType()){
                case 1:

                    boolean wifiAvailable = HttpRequest.isWifi(activity);
                    boolean networkAvailable = HttpRequest.isNetworkAvailable(activity);

                    // With no network only a toast appears; the Wi-Fi check is used only when a
                    // network exists.
                    if(!networkAvailable){
                        Toast.makeText(activity, "当前网络异常", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    //如果是WIFI状态
                    if(wifiAvailable){
                        AdLog.debug("SplashAD","点击下载");
                        DownloadHelper.start(activity,adEntity);
                    }else {
                        AdDialogs.showConfirmDialog(activity,new DownloadChoiceCallback(this,adEntity));
                    }
                    break;
                case 2:
                    if (AppInfo.isValidUrl(adEntity.getUrl(), activity)) {
                        AdLog.debug("SplashAD","点击打开网页");
                        // Only type 2 sets paused; opening the system browser in type 3 does not.
                        paused = true;
                        AdDialogs.showBrowserDialog(activity,adEntity,new DismissCallback(this));
                    }
                    break;
                case 3:
                    if (AppInfo.isValidUrl(adEntity.getUrl(), activity)) {
                        AdLog.debug("SplashAD","点击打开系统浏览器");
                        Uri uri = Uri.parse(adEntity.getUrl());
                        Intent intent;
                        // A specific browser package is preferred when it is installed; otherwise
                        // a plain ACTION_VIEW intent lets the system choose the handler.
                        if(AppInfo.isPackageInstalled(activity,"com.lenovo.browser")){
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            intent.setPackage("com.lenovo.browser");
                            activity.startActivity(intent);
                        }else{
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }
                    }
                    break;
                // Any other click type reports the click and does nothing more.
                default:
                    break;
            }
            return true;
        }
    }
}
