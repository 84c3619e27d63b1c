package com.lenovo.lps.reaper.sdk.service;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;

/**
 * Lets one batch of interval sends through per batch duration.
 */
public final class ChannelGuard {
    private static final ChannelGuard instance = new ChannelGuard();

    public static ChannelGuard getInstance() {
        return instance;
    }

    public synchronized boolean isAvailable() {
        ReaperConfig config = ReaperConfig.getInstance();
        // Open once getBatchDuration ms have passed since getLastTaskTime. For example, a duration
        // of 60000 after 1000 opens at 61000.
        return System.currentTimeMillis() - config.getLastTaskTime() >= config.getBatchDuration();
    }

    public synchronized void acquire() {
        ReaperConfig.getInstance().updateTaskTime();
    }
}
