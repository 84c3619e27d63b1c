/* Stand-in for the Unity Ads SDK's listener (com.unity3d.ads.android.IUnityAdsListener). */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onFetchCompleted();

    void onFetchFailed();

    void onShow();

    void onVideoStarted();

    void onVideoCompleted(String itemKey, boolean skipped);

    void onHide();
}
