/*
 * Decides whether the configured report interval has passed since the saved report time, and
 * records a new report time once a report is made.
 */
package com.lenovo.lps.reaper.sdk.report;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;

public final class ReportGate {
    private static ReportGate instance = new ReportGate();

    private ReaperConfig config = null;

    private ReportGate() {
        config = ReaperConfig.getInstance();
    }

    public static ReportGate getInstance() {
        return instance;
    }

    public synchronized void markReported() {
        config.saveReportTime();
    }

    public synchronized boolean isIntervalElapsed() {
        return System.currentTimeMillis() - config.getReportTime() >= config.getReportInterval();
    }

}
