/*
 * Runs on a background thread started by AdRequestRunnable. It posts a banner ad request built
 * from the AdView's context and size, then reads the "Ads" array from the reply. Each entry's HTML
 * snippet is wrapped in an AdContent and appended to the static queue in BannerAdController, which
 * AdSwitchRunnable drains.
 */
package com.fenvezo.sdk.core;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fenvezo.sdk.util.AdRequestHelper;
import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

final class AdFetchRunnable implements Runnable {
    final AdRequestRunnable owner;

    AdFetchRunnable(AdRequestRunnable parent) {
        this.owner = parent;
    }

    public void run() {
        // 获得广告请求
        JSONObject reqObject = AdRequestHelper.buildAdRequest(owner.owner.adView.getContext(), owner.owner.adView.adSize);
        String resp = HttpUtils.postJson(owner.owner.adView.getContext(), "https://api.adnetwork.example/v1/json", reqObject);
        // 缓冲区中的文本须去除掉换行跟制表符
        resp = resp.replaceAll("[\\t\\n\\r]", " ");
        try {
            JSONObject respJson = new JSONObject(resp);
            Logger.log("response>>>" + resp);
            JSONArray ads = respJson.optJSONArray("Ads");
            // A reply with no "Ads" key makes optJSONArray return null, so the loop runs zero
            // times and nothing is queued.
            for(int i=0; ads != null && i<ads.length(); i++)
            {
            	JSONObject ad = (JSONObject) ads.get(i);
            	// Backslashes are doubled before quotes are escaped, so the backslashes added for
            	// quotes are not doubled again. For example, say "hi" becomes say \"hi\". Tabs and
            	// line breaks then become spaces.
            	final String html = ad.getString("Html_snippet").replace("\\", "\\\\").replaceAll("\"","\\\\\"").replaceAll("[\\t\\n\\r]", " ");
            	Logger.log("add2AdQueue:" + html);
            	AdContent content = new AdContent(html);
            	// add on an ArrayBlockingQueue throws IllegalStateException when the queue is
            	// full. The catch below logs it, and the rest of this reply's ads are dropped.
            	BannerAdController.adQueue.add(content);
            }
        }
        // 任何解析异常只记录日志
        catch (Exception je) {
            Logger.log(je);
        }
    }
}
