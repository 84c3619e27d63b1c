/*
 * Holds an interval in minutes from the "AppUpdateInterval" key, which defaults to 360 (six hours)
 * and returns to that value on reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.logging.DebugLog;

class AppUpdateIntervalConfig implements ConfigListener {
    private static final String TAG = AppUpdateIntervalConfig.class.getSimpleName();
    private int intervalMinutes = 360;

    @Override
    public void reset() {
        this.intervalMinutes = 360;
    }

    @Override
    public void setValue(String strKey, String strValue) {
        try {
            // Text that is not a plain int, such as "6h" or null, throws NumberFormatException, so
            // the previous interval stays in place.
            this.intervalMinutes = Integer.parseInt(strValue);
            DebugLog.debug(TAG, strKey + ":" + this.intervalMinutes);
        } catch (NumberFormatException e) {
            DebugLog.error(TAG, "Wrong Value: " + strValue, e);
        }
    }

    @Override
    public boolean isKey(String strKey) {
        return "AppUpdateInterval".equals(strKey);
    }

    public int getIntervalMinutes() {
        return this.intervalMinutes;
    }
}
