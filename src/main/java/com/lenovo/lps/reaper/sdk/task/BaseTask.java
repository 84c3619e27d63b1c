package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.report.AnalysisTracker;

/**
 * Runs when forced, or when the analysis rules allow it.
 */
public abstract class BaseTask implements Runnable {
    private boolean force = false;

    public BaseTask() {
    }

    public BaseTask(boolean force) {
        this.force = force;
    }

    protected abstract void runIfReady();

    @Override
    public void run() {
        // A forced task skips the canAnalyze check. Otherwise a disallowed run is dropped, not
        // retried.
        if (force || AnalysisTracker.getInstance().canAnalyze()) {
            runIfReady();
        }
    }
}
