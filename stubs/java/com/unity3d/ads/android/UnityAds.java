/*
 * Stand-in for the Unity Ads SDK's entry point (com.unity3d.ads.android.UnityAds, 1.x API). init() fetches at
 * once; show() starts UnityAdsFullscreenActivity from the current activity and plays at once: shown, started,
 * completed (skipped when a test sets skip), hidden.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.ads.android.view.UnityAdsFullscreenActivity;

import java.util.HashMap;

public class UnityAds {
    public static boolean skip;

    private static Activity activity;
    private static IUnityAdsListener listener;
    private static String zoneId;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.activity = activity;
        UnityAds.listener = listener;
        listener.onFetchCompleted();
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    public static void changeActivity(Activity activity) {
        UnityAds.activity = activity;
    }

    public static void setZone(String zoneId) {
        UnityAds.zoneId = zoneId;
    }

    /**
     * True once a listener is set; in Unity Ads, only when an ad is ready.
     */
    public static boolean canShow() {
        return listener != null;
    }

    public static boolean show(HashMap<String, Object> properties) {
        if (!canShow()) {
            return false;
        }
        activity.startActivity(new Intent(activity, UnityAdsFullscreenActivity.class));
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(zoneId, skip);
        listener.onHide();
        return true;
    }
}
