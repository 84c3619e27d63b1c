/*
 * Holds a session interval from the "AddSessionInterval" key, which defaults to 30000 ms and
 * returns to that value on reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.logging.DebugLog;

class SessionIntervalConfig implements ConfigListener {
    private static final String TAG = SessionIntervalConfig.class.getSimpleName();
    private int intervalMs = 30000;

    @Override
    public void reset() {
        this.intervalMs = 30000;
    }

    @Override
    public void setValue(String strKey, String strValue) {
        try {
            // The value is given in seconds and stored in milliseconds, so "45" becomes 45000;
            // values above 2147483 seconds overflow int, and non-numeric text keeps the previous
            // interval.
            this.intervalMs = Integer.parseInt(strValue) * 1000;
            DebugLog.debug(TAG, strKey + ":" + this.intervalMs);
        } catch (NumberFormatException e) {
            DebugLog.error(TAG, "Wrong Value: " + strValue, e);
        }
    }

    @Override
    public boolean isKey(String strKey) {
        return "AddSessionInterval".equals(strKey);
    }

    public int getIntervalMs() {
        return this.intervalMs;
    }
}
