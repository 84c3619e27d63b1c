package com.lenovo.lps.reaper.sdk.service;

import com.lenovo.lps.reaper.sdk.report.AnalysisTracker;

/**
 * Whether the analysis upload may run now.
 */
public final class ServiceState {
    private static final ServiceState instance = new ServiceState();

    public static ServiceState getInstance() {
        return instance;
    }

    public boolean isActive() {
        // Read again on each call; it is the same check BaseTask makes for unforced tasks.
        return AnalysisTracker.getInstance().canAnalyze();
    }
}
