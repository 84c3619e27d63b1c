package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.db.store.AnalysisStore;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;

/**
 * Reports the stored events of both levels now, whatever the dispatch rules say.
 */
public final class EventSendTask implements Runnable {
    private AnalysisStore storage;
    private TaskFactory taskFactory;

    public void setStorage(AnalysisStore storage) {
        this.storage = storage;
    }

    public void setTaskFactory(TaskFactory taskFactory) {
        this.taskFactory = taskFactory;
    }

    @Override
    public void run() {
        // Without a store there is nothing to report.
        if (storage == null) {
            return;
        }
        // Both levels go to TaskHandler queue 2, LV0 before LV1, with the flag that overrides the
        // dispatch rules.
        TaskHandler.getInstance().submitTask(2, taskFactory.createEventReportTask(LogLevel.LV0, true));
        TaskHandler.getInstance().submitTask(2, taskFactory.createEventReportTask(LogLevel.LV1, true));
    }
}
