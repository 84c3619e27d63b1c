package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.legacy.DbFile;
import com.lenovo.lps.reaper.sdk.legacy.ReportListener;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;

/**
 * Reads an old-format file whose events carry a priority, one level at a time.
 */
public interface ReportSession {
    void setListener(ReportListener listener);

    void setDbFile(DbFile dbFile);

    void load() throws Exception;

    EventData[] fetch(LogLevel level);

    /**
     * Marks fetched events of the given level as reported.
     */
    void markReported(int count, LogLevel level);

    int getRemainingCount(LogLevel level);
}
