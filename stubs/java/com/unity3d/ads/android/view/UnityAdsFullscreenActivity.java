/* Stand-in for the Unity Ads SDK's full-screen video activity (com.unity3d.ads.android.view.UnityAdsFullscreenActivity). */
package com.unity3d.ads.android.view;

import android.app.Activity;

public class UnityAdsFullscreenActivity extends Activity {
}
