/*
 * Interstitial popup. The constructor posts a load and starts the refresh thread through
 * RefreshStarter. InterstitialLoadRunnable uses the static loading flag, shared by all instances,
 * so only one fetch runs at a time. The fetch thread fills nativeAd, bitmap, width and height.
 * show() attaches the image and a close icon to the activity's decor view; close() detaches them,
 * clears the bitmap and loads the next ad.
 */
package com.fenvezo.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.AdRequestHelper;
import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 插播广告视图。以广告图显示提示框样式的广告，旁边带一个关闭图标，点击广告图可直接转跳
 * 使用的AdListener事件有onAdReady(准备就绪，点击show显示广告),onAdShow(广告展示),onAdClick(广告被点击,直接转跳),
 * onDismiss(广告被消除)
 * 
 */
public class InterstitialAdView extends RelativeLayout {

    JSONObject adData = new JSONObject();

    /**
     * Display size in pixels, set by computeSize. show() uses it as the size of the image view.
     */
    int width = 0;

    int height = 0;

    Bitmap bitmap;

    // 最近一次开始加载广告的时间
    long lastLoadTime;

    // 是否正在加载的标记
    static AtomicBoolean loading = new AtomicBoolean(false);

    // 广告的点击数据与展示监测地址
    NativeAd nativeAd = new NativeAd();

    AdView adView;

    Handler handler = new Handler();

    Runnable refreshStarter = new RefreshStarter(this);

    Runnable loadRunnable = new InterstitialLoadRunnable(this);

    public InterstitialAdView(Context context, AdView adView) {
        super(context);
        this.adView = adView;
        // 加载初始广告
        adView.handler.post(loadRunnable);
        // 启动刷新线程
        adView.handler.post(this.refreshStarter);
    }

    /*
     * 根据横竖屏计算广告图的显示尺寸，保持图片比例且不超过屏幕的四分之三
     */
    final void computeSize(Context context, Bitmap bm) {
        int orientation = context.getResources().getConfiguration().orientation;
        int w = bm.getWidth();
        int h = bm.getHeight();
        int sw = AdRequestHelper.getDisplayMetrics(context).widthPixels;
        int sh = AdRequestHelper.getDisplayMetrics(context).heightPixels;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: the width is 3/4 of the screen width, and the height keeps the image
            // ratio. Both then shrink by 10% until the height fits within 3/4 of the screen
            // height. For example, a 1080x1920 screen and a 400x1000 image give 810x2025. After
            // four passes this becomes 531x1327, which is within the 1440 limit.
            this.width = (int) (sw * 0.75);
            this.height = (int) (h * (sw * 0.75) / w);
            while (this.height > (int) (sh * 0.75)) {
                this.width *= 0.9;
                this.height *= 0.9;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 为横屏，则以短边为基准计算，长边不超过屏幕长边的四分之三
            int longerSide;
            if (sw > sh) {
                longerSide = sw;
            } else {
                longerSide = sh;
            }
            // Landscape: the height is 3/4 of the shorter side, and the width keeps the ratio,
            // shrinking until it fits 3/4 of the longer side. For example, a 1920x1080 screen and
            // a 900x600 image give 1215x810, which is within 1440. Any other orientation leaves
            // width and height unchanged.
            if (sw >= sh) {
                this.height = (int) (sh * 0.75);
                this.width = (int) ((sh * 0.75) * w / h);
            } else {
                this.height = (int) (sw * 0.75);
                this.width = (int) ((sw * 0.75) * w / h);
            }
            while (this.width > (int) (longerSide * 0.75)) {
                this.height *= 0.9;
                this.width *= 0.9;
            }
        }
    }

    /*
     * 显示广告对话框
     */
    public boolean show() {
    	// True only when this call attached the popup. It stays false with no bitmap (a load is
    	// posted instead) or when the popup is already in the decor view.
    	boolean shown = false;
        if (this.bitmap != null) {
            // The view's context is cast to Activity, so the view must be built with an Activity.
            Activity activity = (Activity) this.getContext();
            // 首先得获取最外层窗口
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // This check stops a second call from adding the image and close icon again while the
            // popup is shown.
            if (this.getParent() != decorView) {
                // 生成广告图
                // ImageView广告图
                ImageView adImage = new ImageView(activity);
                adImage.setBackgroundDrawable(new BitmapDrawable(this.bitmap));
                adImage.setOnClickListener(new InterstitialClickListener(this));
                adView.listener.onAdShow();
                // 展示计费
                nativeAd.reportImpressions(this.getContext());

                // 根据对话框要现实的比例
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.width, this.height);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                // 广告图片距离顶部30dp
                params.topMargin = (int) (30 * AdRequestHelper.getDisplayMetrics(activity).density);
                // The fixed id lets the close icon be placed with RIGHT_OF next to the image. The
                // 30 dp sizes become 90 pixels at density 3.0.
                adImage.setId(9999998);
                this.addView(adImage, params);
                Logger.log("Interstial.addAdImage");

                ImageView closeImg = new ImageView(activity);
                Bitmap closeBm = HttpUtils.loadAssetBitmap("lp_close_btn.png");

                closeImg.setBackgroundDrawable(new BitmapDrawable(closeBm));
                RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams((int) (30 * AdRequestHelper.getDisplayMetrics(activity).density),
                        (int) (30 * AdRequestHelper.getDisplayMetrics(activity).density));
                // 设置按钮在广告右侧
                closeParams.addRule(RelativeLayout.RIGHT_OF, 9999998);
                this.addView(closeImg, closeParams);

                Logger.log("Interstial.closeImage");
                closeImg.setOnClickListener(new InterstitialCloseListener(this));
                FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                adViewParams.gravity = Gravity.CENTER;
                decorView.addView(this, adViewParams);
            	// Focus is taken so that dispatchKeyEvent on this view receives the back key.
            	this.setFocusableInTouchMode(true);
            	this.requestFocus();
            	shown = true;
            }

        } else {
            this.adView.handler.post(loadRunnable);
        }
        return shown;
    }

    /*
     * 消除广告提示对话框，重设图片数据，再启动下载线程
     */
    public void close() {
        try {
            ViewGroup parent = (ViewGroup) this.getParent();
            this.removeAllViews();
            parent.removeView(this);
            // The bitmap is cleared before the reload is posted, so a show() before the next fetch
            // finishes posts a load instead of showing the old ad.
            this.bitmap = null;
            this.adView.handler.post(this.loadRunnable);
            this.adView.listener.onDismiss();
            Logger.log("Interstial.onClosed");
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /*
     * 当用户按下back时触发对话框消除事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any back key event is consumed and closes the popup. Other keys take the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.close();
            Logger.log("Interstial.onBack");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
