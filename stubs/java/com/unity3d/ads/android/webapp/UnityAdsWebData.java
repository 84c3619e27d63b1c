/* Stand-in for the Unity Ads SDK's campaign data (com.unity3d.ads.android.webapp.UnityAdsWebData): zones once fetched. */
package com.unity3d.ads.android.webapp;

import com.unity3d.ads.android.UnityAds;
import com.unity3d.ads.android.zone.UnityAdsZoneManager;

public class UnityAdsWebData {
    private static final UnityAdsZoneManager zoneManager = new UnityAdsZoneManager();

    public static UnityAdsZoneManager getZoneManager() {
        return UnityAds.canShow() ? zoneManager : null;
    }
}
