/*
 * Shows a rotating banner ad inside a caller-supplied container. The constructor sizes the banner,
 * builds a root FrameLayout holding an inner ad container and two flag images, then either runs
 * SDK init or starts a load. Each load creates a fresh WebView as nextWebView; its
 * BannerWebViewClient arms a timeout and, once progress reaches 100, calls showBanner, which makes
 * it currentWebView and slides it in. Internal events pass through callbackDelegate, which is this
 * instance: it forwards to the caller's listener, sends show or click reports, and after a failure
 * schedules the next refresh on the shared Handler. destory clears active, and the client
 * callbacks check that flag before acting.
 */
package com.galrovel.android.sdk.zplayad.ads.banner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.galrovel.android.sdk.zplayad.GalrovelAD;
import com.galrovel.android.sdk.zplayad.api.Endpoints;
import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.util.download.DownloadHelper;
import com.galrovel.android.sdk.zplayad.util.net.AdReporter;
import com.galrovel.android.sdk.zplayad.util.net.HttpRequest;
import com.galrovel.android.sdk.zplayad.util.app.AppInfo;
import com.galrovel.android.sdk.zplayad.util.prefs.Prefs;
import com.galrovel.android.sdk.zplayad.downloadbrowser.AdDialogs;
import com.galrovel.android.sdk.zplayad.downloadbrowser.AdConstants;
import com.galrovel.android.sdk.zplayad.downloadbrowser.WebViewFactory;
import com.galrovel.android.sdk.zplayad.resource.ResourceLoader;
import com.galrovel.android.sdk.zplayad.entity.AdReport;
import com.galrovel.android.sdk.zplayad.entity.AdEntity;
import com.galrovel.android.sdk.zplayad.entity.ADSize;

public class BannerAD implements BannerADListener {
    /**
     * 50000 ms, so a page gets 50 seconds from onPageStarted before onLoadTimeout reports a show
     * failure.
     */
    private final int loadTimeoutMs = 50000; // 页面加载超时
    private final String TAG = "BannerAD";
    Activity activity;

    String errorMessage;
    /**
     * destory sets active to false before it nulls handler, so code that checks active never
     * reaches the nulled handler afterwards.
     */
    boolean paused, active;
    RefreshState refreshState;
    private Handler handler;
    ViewGroup container;
    int width, height, refreshInterval;
    int adWidth, adHeight; // 广告尺寸
    private FrameLayout rootLayout; // container
    FrameLayout adContainer; // window container
    ImageView flagImage; // 广告标识
    ImageView lenovoFlagImage; // 广告标识的小圆点
    /**
     * The three WebView fields rotate: nextWebView is the one loading, currentWebView is on
     * screen, and lastWebView is the one sliding out during a swap.
     */
    WebView nextWebView, lastWebView;
    private WebView currentWebView;
    /**
     * Points at this instance, so the client, the init callback and the refresh logic all get the
     * reporting and rescheduling in the overridden listener methods rather than calling the user's
     * listener directly.
     */
    BannerADListener callbackDelegate;
    private BannerADListener userListener;

    public BannerAD(Activity activity, ViewGroup container, ADSize size, BannerADListener listener) {
        validateArgs(activity, container, size, listener);
        this.activity = activity;
        this.container = container;
        this.errorMessage = "";
        this.callbackDelegate = this;
        this.userListener = listener;
        this.paused = false;
        this.active = true;

        handler = new Handler();

        // Clears whatever the caller had in the container, so rootLayout becomes its only child.
        this.container.removeAllViews();

        // Type 1 sizes are dp and are converted to pixels with the screen density; any other type
        // is taken as pixels unchanged.
        if (size.getType() == 1) {
            // dp 转 px
            width = AdConstants.dpToPx(activity, size.getWidth());
            height = AdConstants.dpToPx(activity, size.getHeight());
        } else {
            width = size.getWidth();
            height = size.getHeight();
        }

        this.adWidth = width;
        this.adHeight = height;

        // 横滑动画 rootLayout->adContainer->webview
        rootLayout = new FrameLayout(activity);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(rootLayout, lp);
        adContainer = new FrameLayout(activity);
        rootLayout.addView(adContainer);

        // 广告标识
        flagImage = new ImageView(activity);
        flagImage.setImageDrawable(ResourceLoader.getDrawable("zplayad_ad_flag", activity));
        FrameLayout.LayoutParams flagParams = new FrameLayout.LayoutParams(AdConstants.dpToPx(activity, 34), AdConstants.dpToPx(activity, 16));
        flagParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        flagImage.setLayoutParams(flagParams);
        // 标识小点
        lenovoFlagImage = new ImageView(activity);
        lenovoFlagImage.setImageDrawable(ResourceLoader.getDrawable("zplayad_ad_flag_lenovo", activity));
        FrameLayout.LayoutParams lenovoFlagParams = new FrameLayout.LayoutParams(AdConstants.dpToPx(activity, 12), AdConstants.dpToPx(activity, 12));
        lenovoFlagParams.gravity = Gravity.TOP | Gravity.LEFT;
        lenovoFlagImage.setLayoutParams(lenovoFlagParams);

        String uuid = Prefs.getString(activity, "uuid");

        // 是否为第一次刷新
        refreshState = RefreshState.FIRST;

        // With no stored uuid the SDK is initialised first with the stored appKey, and
        // BannerInitCallback calls loadAd only if init succeeds; otherwise loading starts at once.
        if (uuid == null || "".equals(uuid)) {
            GalrovelAD.init(activity, Prefs.getString(activity, "appKey"), new BannerInitCallback(this));
        } else {
            loadAd();
        }
    }

    /**
     * 根据宽高比及banner容器的宽高比获取最终展示的广告宽高
     *
     * @return 最终展示的广告宽高
     */
    final ADSize fitSize(float w, float h) {
        AdLog.debug(TAG, "处理前的banner尺寸为:" + w + ":" + h);
        // Both fits stay 0 unless a branch below sets them, and that pair of zeros is what selects
        // the aspect-ratio fallback. Example with a 320x50 banner: 640x100 becomes 320x50 by
        // width; 200x100 is narrow enough but too tall, so it becomes 100x50 by height.
        float fitWidth = 0;
        float fitHeight = 0;
        float ww = width;
        float hh = height;
        if (w > ww) {
            fitWidth = ww;
            fitHeight = ww / w * h;
        }
        // Tests the height after the width scaling when that ran, else the raw height, so an ad
        // that is still too tall is refitted to the full height.
        if ((w > ww ? fitHeight : h) > hh) { // 按宽缩放后仍过高
            fitHeight = hh;
            fitWidth = w * (hh / h);
        }
        // Reached only when the ad already fits both ways, and it is then scaled up to fill one
        // side. Example: 160x25 has ratio 6.4, which does not fall below 320/50 = 6.4, so it
        // becomes 320x50.
        if (fitWidth == 0 && fitHeight == 0) {
            float ratio = w / h;
            if (ww / hh > ratio) {
                fitHeight = hh;
                fitWidth = (int) (hh * ratio);
            } else {
                fitWidth = ww;
                fitHeight = (int) (ww / ratio);
            }
        }
        AdLog.debug(TAG, "处理后的banner尺寸为:" + fitWidth + ":" + fitHeight);
        return new ADSize((int) fitWidth, (int) fitHeight);
    }

    /**
     * 发起广告请求
     */
    final void loadAd() {
        if (activity == null) {
            callbackDelegate.onBannerRequestFailed("参数获取错误");
            return;
        }

        // The interval is in seconds; a stored -1 becomes 10, and 0 or less turns off rotation in
        // showBanner and in the failure handlers.
        refreshInterval = Prefs.getInt(activity, "bInterval"); //刷新间隔　
        if (refreshInterval == -1) {
            refreshInterval = 10;
        }

        // A new WebView for every load, so the one on screen keeps showing until the new page has
        // finished and showBanner swaps them.
        nextWebView = WebViewFactory.create(activity); // 把加载的bannerwebView放到队列

        // The client is set before the request starts, so page callbacks from whatever this
        // WebView loads reach the timeout and show logic.
        nextWebView.setWebViewClient(new BannerWebViewClient());  // 设置webView的URL加载器

        HttpRequest request = new HttpRequest(Endpoints.Urls.getAdRequestBackupUrl(),
                activity);
        new BannerRequestTask(this, request).execute();
    }

    final void scheduleNextRefresh(int sec) {
        AdLog.info(TAG, "距下一轮广告：" + sec + "秒");
        // sec is in seconds while postDelayed takes milliseconds; 10 gives 10000 ms.
        handler.postDelayed(new RefreshRunnable(this, sec), sec * 1000);
    }

    /**
     * 检查参数合法性
     */
    private void validateArgs(Activity activity, ViewGroup container, ADSize adSize, BannerADListener listener) {
        if (activity == null)
            throw new RuntimeException("The param \"activity\" should not be null!!");
        if (container == null)
            throw new RuntimeException("The param \"container\" should not be null!!");
        if (adSize == null)
            throw new RuntimeException("The param \"size\" should not be null!!");
        if (listener == null)
            throw new RuntimeException("The param \"listener\" should not be null!!");
    }

    /**
     * currentWebView据开始翻滚
     */
    private void showBanner() {
        if (!active)
            return;
        AdLog.info(TAG, "展示Banner");
        // Shifts the rotation before the branch, so a non-null lastWebView means a banner is
        // already on screen and this is a swap.
        lastWebView = currentWebView;
        currentWebView = nextWebView;

        if (lastWebView != null) { // 第二次以上刷新
            // The flag images are removed and added again after the new WebView, because a
            // FrameLayout draws later children on top and the flags must stay above the ad.
            adContainer.removeView(flagImage);
            adContainer.removeView(lenovoFlagImage);
            adContainer.addView(currentWebView);
            adContainer.addView(flagImage);
            adContainer.addView(lenovoFlagImage);
            // Over 800 ms the old view moves from its place to one full width to the left.
            TranslateAnimation lastWebViewAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
            lastWebViewAnim.setDuration(800);
            lastWebViewAnim.setAnimationListener(new SlideOutAnimationListener(this));

            // Over 800 ms the new view enters from one full width to the right and ends in place,
            // so the two move side by side.
            TranslateAnimation currentWebViewAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);

            currentWebViewAnim.setDuration(800);
            currentWebViewAnim.setAnimationListener(new SlideInAnimationListener(this));

            currentWebView.setVisibility(View.VISIBLE);
            lastWebView.startAnimation(lastWebViewAnim);
            currentWebView.startAnimation(currentWebViewAnim);
        } else {    // 第一次调用该函数
            adContainer.addView(currentWebView);
            adContainer.addView(flagImage);
            adContainer.addView(lenovoFlagImage);
            callbackDelegate.onBannerShow("展示成功");
            // The first show reports success here and starts rotation only when the interval is
            // positive; it also marks that later refreshes are not the first.
            if (refreshInterval > 0) { // 需要轮播
                refreshState = RefreshState.NEXT; // 下一次
                scheduleNextRefresh(refreshInterval); // 试图加载下一张
            } else {
                AdLog.info(TAG, "不轮播");
            }
        }
    }

    public void destory() {
        // Cleared first so that pending timeouts and page callbacks that check active stop acting
        // before the views and handler are released.
        active = false;
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (lastWebView != null) {
            lastWebView.destroy();
            lastWebView = null;
        }
        if (currentWebView != null) {
            currentWebView.destroy();
            currentWebView = null;
        }
        if (nextWebView != null) {
            nextWebView.destroy();
            nextWebView = null;
        }

        // The activity, handler and both listeners are nulled last, so no callback arriving later
        // can reach the caller.
        activity = null;
        handler = null;
        callbackDelegate = null;
        userListener = null;
    }

    @Override
    public void onBannerClick() {
        if (userListener != null) {
            userListener.onBannerClick();
        }

        AdEntity adTag = null;
        try {
            adTag = (AdEntity) currentWebView.getTag();
        } catch (Exception e) {
            AdLog.info(TAG, "onBannerClick() null");
        }

        // Uses the AdEntity tagged on the visible WebView. This report differs from the one in
        // onBannerShow only in its fifth argument, 1 here against 0 there.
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
                adTag.getClickTrackerUrl());
        AdReporter.report(activity, report);
        ParamMap extraMap = new ParamMap();
        extraMap.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
        extraMap.putExtra("SPECIAL_V_NAME", AppInfo.getVersionName(activity));
        extraMap.putExtra("SPECIAL_V_CODE", String.valueOf(AppInfo.getVersionCode(activity)));
        extraMap.putExtra("SPECIAL_CHANNEL", "galrovel");
        extraMap.putExtra("version", "1.3.0");
        AnalyticsTracker.getInstance().trackEvent("galrovel", "click", "banner", 0, extraMap);
        Log.i("avatar", "Acme Banner Click");
    }

    @Override
    public void onBannerRequest(String message) {
        if (userListener != null) {
            userListener.onBannerRequest(message);
        }
    }

    @Override
    public void onBannerRequestFailed(String message) {
        if (userListener != null) {
            userListener.onBannerRequestFailed(message);
        }
        // A failed request also keeps rotation going, so with a positive interval another load is
        // tried after the same delay.
        if (refreshInterval > 0) { // 轮播
            scheduleNextRefresh(refreshInterval); // 试图加载下一张
        }
    }

    @Override
    public void onBannerShow(String message) {
        if (userListener != null) {
            userListener.onBannerShow(message);
        }

        // At the first show currentWebView has just been set to the loaded view, so its tag
        // describes the ad now on screen.
        AdEntity adTag = (AdEntity) currentWebView.getTag();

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
                adTag.getClickTrackerUrl());
        AdReporter.report(activity, report);
        ParamMap extraMap = new ParamMap();
        extraMap.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
        extraMap.putExtra("SPECIAL_V_NAME", AppInfo.getVersionName(activity));
        extraMap.putExtra("SPECIAL_V_CODE", String.valueOf(AppInfo.getVersionCode(activity)));
        extraMap.putExtra("SPECIAL_CHANNEL", "galrovel");
        extraMap.putExtra("version", "1.3.0");
        AnalyticsTracker.getInstance().trackEvent("galrovel", "show", "banner", 0, extraMap);
        Log.i("avatar", "Acme Banner Show");
    }

    @Override
    public void onBannerShowFailed(String message) {
        // The refresh is scheduled before the caller is told, and it is scheduled even when the
        // message is null and the caller hears nothing.
        if (refreshInterval > 0) { // 轮播
            scheduleNextRefresh(refreshInterval); // 试图加载下一张
        }
        if (userListener != null) {
            if (message != null) {
                userListener.onBannerShowFailed(message);
            }
        }
    }

    public void pause() {
        paused = true; // 暂停当前呈现者操作
    }

    public void resume() {
        paused = false;
    }

    enum RefreshState {
        FIRST, // 第一次刷新
        NEXT // 下一次
    }

    class BannerWebViewClient extends WebViewClient {
        final BannerAD ad = BannerAD.this;
        /**
         * Both flags are reset at each onPageStarted. timedOut is also set by onReceivedError, so
         * it marks any failure and blocks a later finish from showing the page.
         */
        private boolean pageLoaded; // 是否加载完该页面
        private boolean timedOut; // 加载超时

        private BannerWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoaded = false;
            timedOut = false;
            // 值加载一张图片的时间 超时设定
            if (active) {
                // One timeout is posted per page start, and onLoadTimeout ignores it if the page
                // has already loaded or failed.
                handler.postDelayed(new LoadTimeoutRunnable(this, view), loadTimeoutMs);
            }
        }

        /**
         * 加载完成，然后展示
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // 如果超时了则直接不执行后面操作了，因为失败操作在外面的超时处理方法了
            if (!timedOut && active) {
                int progress = view.getProgress();
                AdLog.info(TAG, "Banner进度=" + progress + "%");
                // 100 并且非加载成功
                if (progress >= 100 && !pageLoaded) {
                    callbackDelegate.onBannerRequest("");
                    AdLog.info(TAG, "banner加载成功");
                    BannerAD.this.showBanner();
                    pageLoaded = true;
                } else {
                    // 没加载完则继续请求view
                    handler.postDelayed(new ProgressRecheckRunnable(this, view, url), 1000);
                }
            }
        }

        public void onLoadTimeout(WebView view) {
            // 加载完成或已失败则直接返回
            if (pageLoaded || timedOut)
                return;
            // 用户停止操作则直接返回
            if (!active)
                return;

            // Set before stopLoading, so any finish or error callback that stopping causes finds
            // timedOut already set and does nothing.
            timedOut = true;
            if (view != null) {
                // 停止加载
                view.stopLoading();
            }
            // Goes through onBannerShowFailed, which both tells the caller and schedules the next
            // refresh.
            callbackDelegate.onBannerShowFailed("页面加载超时");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 加载失败则不展示，同超时处理
            if (!pageLoaded && !timedOut && active) {
                // Handled the same way as a timeout: flagged once, then reported as a show failure
                // that also schedules the next refresh.
                timedOut = true;
                callbackDelegate.onBannerShowFailed("页面加载失败");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // 获取标签
            AdEntity adTag = (AdEntity) view.getTag();

            // Relies on the view's tag holding this ad's AdEntity. When serverSupport is 0, any
            // navigation counts as a click and its url is stored as the ad's target.
            if (adTag.getServerSupport() == 0) {
                AdLog.info(TAG, "服务器无法处理，跳转地址为：" + url);
                adTag.setUrl(url);
            } else {    // 检测到广告点击事件
                // Otherwise only a url carrying this click marker counts as a click; any other
                // navigation is blocked without a report.
                if (url.contains("clickFlag=galrovel")) {
                    AdLog.info(TAG, "检测到跳转 url=" + url);
                } else {
                    return true;
                }
            }

            // Exceptions from click reporting are swallowed so the click action below still runs.
            try {
                callbackDelegate.onBannerClick();
            } catch (Exception e) {
            }

            // Click type 1 downloads, 2 opens the url in an in-app browser dialog and 3 hands it
            // to an external browser; other values do nothing after the report.
            switch (adTag.getClickType()) {
                case 1: // 点击下载
                    boolean wifiActive = HttpRequest.isWifi(activity);
                    if (!HttpRequest.isNetworkAvailable(activity)) { // 网络异常
                        Toast.makeText(activity, "当前网络异常", Toast.LENGTH_SHORT).show();
                    } else { // 网络可用
                        // On Wi-Fi the download starts at once; on other networks a confirm dialog
                        // holding the ad entity decides.
                        if (wifiActive) { // wifi 下直接下载
                            AdLog.info(TAG, "点击下载");
                            // 直接下载
                            DownloadHelper.start(activity, adTag);
                        } else { // 显示对话框
                            AdDialogs.showConfirmDialog(activity, new DownloadConfirmListener(this, adTag));
                        }
                    }
                    break;
                case 2: // 点击打开网页
                    AdLog.info(TAG, "点击打开网页");
                    if (!HttpRequest.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, "当前网络异常", Toast.LENGTH_SHORT).show(); //  网络不通
                    } else {
                        if (AppInfo.isValidUrl(adTag.getUrl(), activity)) {
                            AdDialogs.showBrowserDialog(activity, adTag, null);
                        }
                    }
                    break;
                case 3: // 第三方跳转
                    if (!HttpRequest.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, "当前网络异常", Toast.LENGTH_SHORT).show(); //  网络不通
                    } else {
                        if (AppInfo.isValidUrl(adTag.getUrl(), activity)) {
                            AdLog.info(TAG, "点击打开系统浏览器");
                            Uri uri = Uri.parse(adTag.getUrl());
                            // Prefers one specific browser package if it is installed, else a
                            // plain ACTION_VIEW intent lets the system choose the app.
                            if (AppInfo.isPackageInstalled(activity, "com.lenovo.browser")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(uri);
                                intent.setPackage("com.lenovo.browser");
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Every path returns true, so the banner WebView itself never navigates away from the
            // ad page.
            return true;
        }
    }
}
