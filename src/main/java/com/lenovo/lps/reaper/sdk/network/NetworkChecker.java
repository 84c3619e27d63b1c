package com.lenovo.lps.reaper.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;

/**
 * Network state of the device. Types: 0 = not concerned (none or other), 2 = Wi-Fi, 3 = 3G/4G,
 * 4 = 2G.
 */
public final class NetworkChecker {

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any failure, such as a null context, yields null, which every caller treats as no
            // network.
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static int getNetworkType() {
        NetworkInfo info = getActiveNetwork(ReaperConfig.getInstance().getContext());
        // No network and a network that is not yet connected both return 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 2;
        }
        // Types other than Wi-Fi and mobile return 0 too.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            // These subtypes are the 2G ones; every other mobile subtype, unknown ones included,
            // counts as 3.
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 4;
            default:
                return 3;
        }
    }

    public static boolean isRoaming() {
        NetworkInfo info = getActiveNetwork(ReaperConfig.getInstance().getContext());
        return info != null && info.isRoaming();
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetwork(ReaperConfig.getInstance().getContext());
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Sending in the background is allowed on Wi-Fi only.
     */
    public static boolean isNetworkAllowed(Context context) {
        // Mobile data is refused even when it is connected.
        return isWifiConnected(context);
    }
}
