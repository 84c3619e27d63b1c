/*
 * Keeps timestamps in a private shared preferences file, each saved as the current time and read
 * back as 0 when never saved; init must run before any getter or save.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

public final class RuntimeConfig {
    private long flushTime;
    private SharedPreferences prefs;
    /**
     * Held in memory only, never persisted, and -1 until setMode is called.
     */
    private int mode = -1;

    public long getReportTime() {
        return prefs.getLong("report_time", 0);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("runtime_config", 0);
    }

    public void saveReportTime() {
        prefs.edit().putLong("report_time", System.currentTimeMillis()).commit();
    }

    public long getTaskTime() {
        return prefs.getLong("task_time", 0);
    }

    public void saveTaskTime() {
        prefs.edit().putLong("task_time", System.currentTimeMillis()).commit();
    }

    /**
     * Only the flush time is cached in memory, and it is reread while still zero; saving it uses
     * asynchronous apply, whereas the other saves commit synchronously.
     */
    public long getFlushTime() {
        if (flushTime == 0) {
            flushTime = prefs.getLong("flush_time", 0);
        }
        return flushTime;
    }

    public void saveFlushTime() {
        flushTime = System.currentTimeMillis();
        prefs.edit().putLong("flush_time", flushTime).apply();
    }

    public int getMode() {
        return mode;
    }

    public void saveAnalysisTimePre() {
        prefs.edit().putLong("analysis_time_pre", System.currentTimeMillis()).commit();
    }

    public long getAnalysisTimePre() {
        return prefs.getLong("analysis_time_pre", 0);
    }
}
