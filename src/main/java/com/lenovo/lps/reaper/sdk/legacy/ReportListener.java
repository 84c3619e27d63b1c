package com.lenovo.lps.reaper.sdk.legacy;

import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;

/**
 * Told how many events of an old-format file were reported.
 */
public class ReportListener {

    /**
     * Only logs; a subclass can override it to act on the count.
     */
    public void onReported(int count, LogLevel level) {
        DebugLog.info("ReportListener", "reported " + count + " event(s) of " + level);
    }
}
