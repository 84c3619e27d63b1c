/*
 * Stand-in for the Kuaiyou ad SDK's native ad. requestAd(n) answers on the main thread through the listener with
 * n ads (maps of strings) built from the request (app id, position id), or an error when the request names no app or position.
 */
package com.kuaiyou.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kuaiyou.listeners.KuaiyouNativeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KuaiyouNativeAd {
    private final String appId;
    private final String posId;
    private final KuaiyouNativeListener listener;

    public KuaiyouNativeAd(Context context, String appId, String posId, KuaiyouNativeListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void requestAd(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (appId == null || appId.isEmpty() || posId == null || posId.isEmpty()) {
                    listener.onAdError("no ad");
                    return;
                }
                List<HashMap<String, String>> ads = new ArrayList<HashMap<String, String>>();
                for (int i = 1; i <= count; i++) {
                    String base = "http://img.kuaiyou.example/" + appId + "/" + posId + "/" + i;
                    HashMap<String, String> ad = new HashMap<String, String>();
                    ad.put("title", posId + " ad " + i);
                    ad.put("desc", "ad " + i + " of " + appId);
                    ad.put("image", base + "/image.png");
                    ad.put("images", "[{\"url\":\"" + base + "/image.png\",\"width\":640,\"height\":320}]");
                    ad.put("icon", "{\"url\":\"" + base + "/icon.png\",\"width\":80,\"height\":80}");
                    ads.add(ad);
                }
                listener.onAdReceived(ads);
            }
        });
    }
}
