/*
 * Holds, for each network class, a send flag and a count for each log priority, fed from the
 * Dispatch keys and looked up by LogLevel ordinal. setValue parses a priority index and a count,
 * clamps the count against ReaperConfig's priority limits and stores it in the arrays for its key.
 * shouldDispatch and getCount then pick the arrays that match NetworkChecker's current network
 * type. reset replaces every array with fresh default copies, and the constructor relies on it to
 * create them.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;
import com.lenovo.lps.reaper.sdk.network.NetworkChecker;

public final class DispatchConfig implements ConfigListener {
    private static final String TAG = DispatchConfig.class.getSimpleName();
    /**
     * Count arrays have two slots and flag arrays have three, each indexed by LogLevel ordinal.
     */
    private static final int[] DEFAULT_COUNTS_3G4G = {1, 20};
    private static final int[] DEFAULT_COUNTS_2G = {1, 10};
    private static final int[] DEFAULT_COUNTS_WIFI = {1, 20};
    private static final boolean[] DEFAULT_FLAGS_WIFI = {true, true, true};
    private static final boolean[] DEFAULT_FLAGS_3G4G = {true, true, true};
    private static final boolean[] DEFAULT_FLAGS_2G = {true, true, true};
    private int[] counts3G4G;
    private int[] counts2G;
    private int[] countsWifi;
    private boolean[] flags3G4G;
    private boolean[] flags2G;
    private boolean[] flagsWifi;

    public DispatchConfig() {
        reset();
    }

    /**
     * The three checks are independent; a key that matches none of them stores nothing.
     */
    private void storeValue(String strKey, int num, boolean flag, int index) {
        if (strKey.equals("Dispatch2G")) {
            this.counts2G[index] = num;
            this.flags2G[index] = flag;
        }
        if (strKey.equals("Dispatch3G4G")) {
            this.counts3G4G[index] = num;
            this.flags3G4G[index] = flag;
        }
        if (strKey.equals("DispatchWifi")) {
            this.countsWifi[index] = num;
            this.flagsWifi[index] = flag;
        }
    }

    /**
     * Network types other than 2, 3 and 4 fall back to the 3G/4G counts.
     */
    public int getCount(LogLevel level) {
        int count = 0;
        switch (NetworkChecker.getNetworkType()) {
            case 2:
                count = this.countsWifi[level.ordinal()];
                break;
            case 3:
                count = this.counts3G4G[level.ordinal()];
                break;
            case 4:
                count = this.counts2G[level.ordinal()];
                break;
            default:
                count = this.counts3G4G[level.ordinal()];
                break;
        }
        return count;
    }

    @Override
    public void reset() {
        // copies, so that stored values never change the defaults
        this.flags2G = DEFAULT_FLAGS_2G.clone();
        this.flags3G4G = DEFAULT_FLAGS_3G4G.clone();
        this.flagsWifi = DEFAULT_FLAGS_WIFI.clone();
        this.counts2G = DEFAULT_COUNTS_2G.clone();
        this.counts3G4G = DEFAULT_COUNTS_3G4G.clone();
        this.countsWifi = DEFAULT_COUNTS_WIFI.clone();
    }

    @Override
    public void setValue(String strKey, String strValue) {
        try {
            String[] parts = strValue.split("");
            int index = Integer.parseInt(parts[0]);
            int num = Integer.parseInt(parts[1]);
            // The flag comes from the count as parsed, before clamping, so a count of 0 marks that
            // priority as not dispatched on this network.
            boolean flag = num > 0;
            int[] limit = ReaperConfig.getInstance().getPriorityLimits();
            // Counts above half the limit are cut to half: a limit of 40 and a count of 30 give
            // 20.
            if (num > limit[index] / 2){
                num = limit[index] / 2;
            }
            // Negative counts are refused with a warning, and nothing is stored.
            if (num < 0 || num >= limit[index] || index < 0 || index >= limit.length) {
                DebugLog.warn(TAG, "Prioriy or Number is illegal");
                return;
            }
            this.storeValue(strKey, num, flag, index);
            DebugLog.debug(TAG, strKey + ":" + "Prio:" + index + " Num:" + num + " Flag:" + flag);
        } catch (Exception e) {
            // A value with too few parts or with non-numeric parts ends up here and leaves the
            // stored arrays unchanged.
            DebugLog.error(TAG, e.getMessage() + ". Wrong Value: " + strValue, e);
        }
    }

    @Override
    public boolean isKey(String strKey) {
        return strKey.equals("Dispatch2G") || strKey.equals("Dispatch3G4G")
                || strKey.equals("DispatchWifi");
    }

    public boolean shouldDispatch(LogLevel level) {
        boolean result = false;
        // Type 2 is checked before roaming, so its flags apply even while roaming; on any other
        // network, roaming alone yields false.
        if (NetworkChecker.getNetworkType() == 2) {
            result = this.flagsWifi[level.ordinal()];
        }
        else if (NetworkChecker.isRoaming()) {
            DebugLog.debug(TAG, "Now is Roaming");
        }
        else {
            switch (NetworkChecker.getNetworkType()) {
                default:
                    break;
                // Type 0 dispatches every level without consulting any flags, and types not listed
                // here yield false.
                case 0:
                    DebugLog.debug(TAG, "Now is NOTCONCERN");
                    result = true;
                    break;
                case 2:
                    result = this.flagsWifi[level.ordinal()];
                    break;
                case 3:
                    result = this.flags3G4G[level.ordinal()];
                    break;
                case 4:
                    result = this.flags2G[level.ordinal()];
                    break;
            }
        }
        return result;
    }
}
