package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.db.store.EventCache;
import com.lenovo.lps.reaper.sdk.logging.AnalyticsLogger;

/**
 * Writes the cached events to the store. The next save then counts its flush as done and sends.
 */
public final class FlushTask implements Runnable {

    @Override
    public void run() {
        // When flush returns false nothing is marked, so the next save does not count a flush as
        // done.
        if (EventCache.getInstance().flush()) {
            EventCache.getInstance().markPending();
            AnalyticsLogger.logStatus("flush task: events flushed");
        }
    }
}
