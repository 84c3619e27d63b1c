/* Stand-in for the Unity Ads SDK's zone list (com.unity3d.ads.android.zone.UnityAdsZoneManager): every named zone exists. */
package com.unity3d.ads.android.zone;

public class UnityAdsZoneManager {
    public String getZone(String zoneId) {
        return zoneId;
    }
}
