package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.db.store.EventCache;
import com.lenovo.lps.reaper.sdk.logging.AnalyticsLogger;

/**
 * Drops the cached events while the store already holds as many as one send takes.
 */
public final class CleanupTask implements Runnable {

    @Override
    public void run() {
        // Below the limit nothing happens; the warning is logged only when the cache was cleared.
        if (EventCache.getInstance().isOverLimit()) {
            EventCache.getInstance().clear();
            AnalyticsLogger.logWarning("too many stored events, cached events dropped");
        }
    }
}
