/*
 * Hosts the opening ad in full-screen or half-screen form. The constructor starts
 * InitialAdLoadRunnable on a new thread before building the layout. It then attaches itself: into
 * the AdView when full-screen, or over the activity's decor view when half-screen, with an image
 * area and a sliding app-info row. The load, show and dismiss runnables share this view's fields
 * and handler, and taps go to InitialAdClickListener.
 */
package com.fenvezo.sdk.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.AdRequestHelper;
import com.fenvezo.sdk.util.Logger;

/**
 * 开屏广告视图，包括广告图、应用图标、名称，可以是全屏或半屏的
 * 
 */
public class InitialAdView extends RelativeLayout {

    Activity activity;

    // 窗口
    AdView adView;

    // 广告的点击数据与展示监测地址
    NativeAd nativeAd = new NativeAd();

    // 是否全屏
    boolean fullScreen = false;

    // 广告的内容区
    RelativeLayout contentContainer;

    // 广告图ImageView
    ImageView imageView;

    // 应用信息视图
    AppInfoView infoView;

    /**
     * Written by the loading thread and read on the handler by the show step and the animation
     * listener. Null means no image has arrived yet.
     */
    Bitmap bitmap;

    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor. The show
     * and dismiss steps run on that thread, so it must have a Looper.
     */
    Handler handler = new Handler();

    final Runnable dismissRunnable = new InitialAdDismissRunnable(this);

    Runnable showRunnable = new InitialAdShowRunnable(this);

    Runnable loadRunnable = new InitialAdLoadRunnable(this);

    public InitialAdView(Activity activity, AdView adView, boolean fullScreen) {
        super(activity);
        this.activity = activity;
        this.adView = adView;
        this.fullScreen = fullScreen;
        this.setBackgroundColor(Color.WHITE);
        DisplayMetrics dm = AdRequestHelper.getDisplayMetrics(activity);
        int h = dm.heightPixels;
        infoView = new AppInfoView(activity);
        contentContainer = new RelativeLayout(activity);
        imageView = new ImageView(activity);
        
        // 加载初始广告
        new Thread(loadRunnable).start();

        if (fullScreen) {
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            this.addView(contentContainer, contentParams);
            contentContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            adView.addView(this, params);
        } else {
            // 图像显示区
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, h * 21 / 24);
            this.addView(contentContainer, contentParams);
            contentContainer.setVisibility(View.GONE);

            // Logo、应用标签、应用图标区
            RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            logoParams.topMargin = h / 6;
            logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.addView(infoView, logoParams);
            // The info row starts one sixth down the screen (320 of 1920 pixels) and moves down by
            // 17/24 of the height (1360) over two seconds. It ends at 1680, the bottom of the
            // image area, and setFillAfter keeps it there.
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, h * 17 / 24);
            anim.setDuration(2000);
            anim.setFillAfter(true);
            infoView.startAnimation(anim);
            anim.setAnimationListener(new InitialAdAnimationListener(this));

            // 首先得获取最外层窗口
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

            decorView.addView(this, params);
        }
        Logger.log("InitialAd.setOnClickListener");
        this.setOnClickListener(new InitialAdClickListener(this, adView));

    }

}
