/*
 * Background fetch for the interstitial. It records the start time and sets the request size in
 * dp, and posts the request. Only the first ad is handled: its data goes into nativeAd, and its
 * image, after AdRequestHelper.addWatermark, is sized with computeSize and copied into the owner's
 * bitmap before onAdReady. The loading flag is cleared after the try, so parse and download errors
 * still release it.
 */
package com.fenvezo.sdk.core;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fenvezo.sdk.util.AdRequestHelper;
import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

/**
 * 负责真正的加载
 * 
 */
final class InterstitialFetchRunnable implements Runnable {
    final InterstitialLoadRunnable owner;

    InterstitialFetchRunnable(InterstitialLoadRunnable interstitialLoadRunnable) {
        this.owner = interstitialLoadRunnable;
    }

    public void run() {
        owner.owner.lastLoadTime = System.currentTimeMillis();
        // 为请求广告先准备好参数
        int h = AdRequestHelper.getDisplayMetrics(owner.owner.adView.getContext()).heightPixels;
        int w = AdRequestHelper.getDisplayMetrics(owner.owner.adView.getContext()).widthPixels;
        float density = AdRequestHelper.getDisplayMetrics(owner.owner.adView.getContext()).density;
        // 应根据横竖屏设置广告尺寸
        int orientation = owner.owner.adView.getContext().getResources().getConfiguration().orientation;
        // 竖屏显示
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            owner.owner.adView.adSize.setHeight((int) (h / density));
            owner.owner.adView.adSize.setWidth((int) (w / density));
        }
        // 横屏显示
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape swaps the axes. For example, 1920x1080 pixels at density 3.0 gives height
            // 640 and width 360, the same portrait shape the portrait branch sends.
            owner.owner.adView.adSize.setHeight((int) (w / density));
            owner.owner.adView.adSize.setWidth((int) (h / density));
        }
        // 获得广告请求
        JSONObject reqObject = AdRequestHelper.buildAdRequest(owner.owner.adView.getContext(), owner.owner.adView.adSize);
        String resp = HttpUtils.postJson(owner.owner.adView.getContext(), "https://api.adnetwork.example/v1/json", reqObject);
        // 缓冲区中的文本须去除掉换行跟制表符
        resp = resp.replaceAll("[\\t\\n\\r]", " ");
        try {
            JSONObject jsonObject = new JSONObject(resp);
            Logger.log("response>>>" + resp);
            // Note:只处理第一个广告
			JSONArray ads = jsonObject.getJSONArray("Ads");
            // getJSONArray throws when "Ads" is missing. The catch only logs it, so the listener
            // hears nothing.
            if (ads != null && ads.length() > 0) {
                JSONObject ad = (JSONObject) ((JSONObject) ads.get(0)).get("Native_material");
                Logger.log("interstialAd:" + ad);
                owner.owner.nativeAd.parseAd(ad);

                // 得到source
                String url = ad.getString("Image_url");
                // 取得图片
                Bitmap bitmap = AdRequestHelper.addWatermark(HttpUtils.loadBitmap(url));
                // computeSize below stores the display size on the view. show() later stretches
                // the bitmap to that size as the image view's background.
                int w1 = bitmap.getWidth();
                int h1 = bitmap.getHeight();

                // 获取图片大小
                owner.owner.computeSize(owner.owner.adView.getContext(), bitmap);

                // 实现图片的缩放
                Matrix matrix = new Matrix();
                matrix.postScale(owner.owner.width / w1, owner.owner.height / h1);
                matrix.reset();
                owner.owner.bitmap = Bitmap.createBitmap(bitmap, 0, 0, w1, h1, matrix, true);

                owner.owner.adView.listener.onAdReady();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        InterstitialAdView.loading.set(false);
    }

}
