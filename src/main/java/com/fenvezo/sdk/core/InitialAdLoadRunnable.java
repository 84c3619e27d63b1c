/*
 * Runs on the thread started by the InitialAdView constructor. It sets the request size to the
 * whole screen in dp, posts the request and handles only the first entry of "Ads". That entry's
 * data goes into nativeAd, and its image, after AdRequestHelper.addWatermark, goes into
 * owner.bitmap. In full-screen mode this runnable posts showRunnable itself; in half-screen mode
 * the animation listener does.
 */
package com.fenvezo.sdk.core;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fenvezo.sdk.util.AdRequestHelper;
import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

final class InitialAdLoadRunnable implements Runnable {
    final InitialAdView owner;

    InitialAdLoadRunnable(InitialAdView initialAdView) {
        this.owner = initialAdView;
    }

    public void run() {
        // 为请求广告先准备好参数
        try {
            int h = AdRequestHelper.getDisplayMetrics(this.owner.activity).heightPixels;
            int w = AdRequestHelper.getDisplayMetrics(this.owner.activity).widthPixels;
            float density = AdRequestHelper.getDisplayMetrics(this.owner.activity).density;
            // Pixels are divided by density to get dp. For example, a height of 1920 pixels at
            // density 3.0 becomes 640.
            this.owner.adView.adSize.setHeight((int) (h / density));
            this.owner.adView.adSize.setWidth((int) (w / density));
            // 获得广告请求
            JSONObject reqObject = AdRequestHelper.buildAdRequest(owner.activity, owner.adView.adSize);
            String resp = HttpUtils.postJson(owner.activity, "https://api.adnetwork.example/v1/json", reqObject);
            // 缓冲区中的文本须去除掉换行跟制表符
            resp = resp.replaceAll("[\\t\\n\\r]", " ");
            // 解析得到的数据
            JSONObject jsonObject = new JSONObject(resp);
            // getJSONArray throws when "Ads" is missing. That case goes to the catch and reports
            // onAdFailed(null) instead of reaching the else branch.
            JSONArray ads = jsonObject.getJSONArray("Ads");
            if (ads != null && ads.length() > 0) {
                JSONObject ad = (JSONObject) ((JSONObject) ads.get(0)).get("Native_material");
                Logger.log("initialAd:" + ad);
                this.owner.nativeAd.parseAd(ad);

                // 下载广告图，但不显示
                String url = ad.getString("Image_url");
                this.owner.bitmap = AdRequestHelper.addWatermark(HttpUtils.loadBitmap(url));
                owner.adView.listener.onAdReady();
                // 如果是全屏设置
                if (owner.fullScreen) {
                    owner.handler.post(owner.showRunnable);
                }

            } else if (owner.fullScreen) {
                // 没有广告：全屏时由showRunnable通知失败并关闭
                owner.handler.post(owner.showRunnable);
            }
        } catch (Exception e) {
            // 更新服务器失败，或是数据非法错误
            owner.adView.listener.onAdFailed(null);
            Logger.log(e);
        }
    }

}
