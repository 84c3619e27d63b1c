/*
 * Keeps per-network batch-size thresholds for compressing uploads, filled from the three Compress
 * keys, and answers shouldCompress from the current network type reported by NetworkChecker. The
 * defaults are 2 for the 2G and 3G/4G slots and 3 for Wi-Fi.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.network.NetworkChecker;

public final class CompressConfig implements ConfigListener {

    private static final String TAG = CompressConfig.class.getSimpleName();

    private int threshold2G;

    private int threshold3G4G;

    private int thresholdWifi;

    public CompressConfig() {
        reset();
    }

    @Override
    public void reset() {
        threshold2G = 2;
        threshold3G4G = 2;
        thresholdWifi = 3;
    }

    @Override
    public void setValue(String strKey, String strValue) {
        try {
            int num = Integer.parseInt(strValue);

            // Any key other than the two named ones lands in the Wi-Fi slot, so callers must
            // filter with isKey first.
            if (strKey.equals("Compress2G"))
                threshold2G = num;
            else if (strKey.equals("Compress3G4G"))
                threshold3G4G = num;
            else
                thresholdWifi = num;
            DebugLog.debug(TAG, strKey + ":" + num);
        } catch (Exception e) {
            DebugLog.error(TAG, "Wrong Value: " + strValue, e);
        }

    }

    /**
     * A threshold of zero or below turns compression off for that network. Otherwise a batch of n
     * events is compressed once n reaches the threshold: with a Wi-Fi threshold of 3, n = 2 gives
     * false and n = 3 gives true. Network types other than 2, 3 and 4 never compress.
     */
    public boolean shouldCompress(int n) {
        int networkType = NetworkChecker.getNetworkType();
        boolean needCompress = false;
        switch (networkType) {
            case 2:
                needCompress = thresholdWifi > 0 && n >= thresholdWifi;
                break;
            case 4:
                needCompress = threshold2G > 0 && n >= threshold2G;
                break;
            case 3:
                needCompress = threshold3G4G > 0 && n >= threshold3G4G;
                break;
        }
        return needCompress;
    }

    @Override
    public boolean isKey(String strKey) {
        return "Compress2G".equals(strKey) || "Compress3G4G".equals(strKey)
                || "CompressWifi".equals(strKey);
    }
}
