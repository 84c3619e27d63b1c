package com.lenovo.lps.reaper.sdk.util;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.model.ReportInterval;

/**
 * Gives the ms since the last report and since the app was installed.
 */
public final class ReportIntervalProvider {
    private static final ReportIntervalProvider instance = new ReportIntervalProvider();

    public static ReportIntervalProvider getInstance() {
        return instance;
    }

    /**
     * Null when the app's install time is unknown. A value of 0 means nothing was reported yet.
     */
    public ReportInterval getInterval(Context context) {
        try {
            long now = System.currentTimeMillis();
            long lastReport = ReaperConfig.getInstance().getLastReportTime();
            // A missing package, a null context or any other failure lands in the catch, which
            // returns null.
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // For example, a last report at 5000 with now at 8000 gives 3000.
            return new ReportInterval(lastReport > 0 ? now - lastReport : 0, now - installed);
        } catch (Exception e) {
            DebugLog.error("ReportIntervalProvider", e.getMessage(), e);
            return null;
        }
    }
}
