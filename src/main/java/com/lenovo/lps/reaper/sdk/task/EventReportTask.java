/*
 * Sends the stored events of one log level through a report manager, and deletes them and records
 * the report once the post returns a result other than 0 or -1. reportEvents runs its checks in
 * order: the network must be ready for the level, and then there must be enough stored events or
 * the report interval must have passed. The forced flag skips both checks. After a dispatch whose
 * result is not -1, it sleeps for the backoff schedule's current interval on the calling thread.
 * The level, store, reporter and forced flag must be set through the setters before reportEvents
 * runs.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.store.AnalysisStore;
import com.lenovo.lps.reaper.sdk.report.BackoffSchedule;
import com.lenovo.lps.reaper.sdk.report2.ReportManager;
import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;
import com.lenovo.lps.reaper.sdk.logging.AnalyticsLogger;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;

public final class EventReportTask extends Task {
    private LogLevel level;
    private ReportManager reporter;
    private boolean forced;
    private AnalysisStore eventStore;

    /**
     * Returns the post result, or -1 when the query or the post throws before a result is set.
     * Events are deleted only for results other than 0 and -1, so events that were not reported
     * stay stored for a later try.
     */
    private int dispatchEvents(LogLevel level) {
        int result = -1;

        Event[] eventList;
        try {
            eventList = eventStore.queryEvents(level);
            result = reporter.postEvents(eventList);
            if (result == 0 || result == -1) {
                DebugLog.info("EventReportTask", "no reported event.");
            } else {
                ReaperConfig.getInstance().recordEventReport();
                eventStore.deleteEvents(eventList);
            }
        } catch (Exception e) {
            // Any exception, including one from deleteEvents after a successful report, is only
            // logged. The method still returns the report result, so the caller can sleep even
            // though the events stay stored.
            DebugLog.errorAlways("EventReportTask", "some error occured when dispatch. " + e.getMessage());
        }

        return result;
    }

    /**
     * True when the stored count for the level reaches the configured minimum. For example, 30
     * stored events against a minimum of 30 pass, and 29 do not.
     */
    private boolean hasEnoughEvents(LogLevel level) {
        long count = eventStore.getEventCount(level);
        long min = NetworkSettings.getInstance().getMinEventCount(level);
        return count >= min;
    }

    private void sleepBeforeNextReport() {
        int seconds;
        // after send is completed, wait for the configured seconds.
        if ((seconds = BackoffSchedule.getInstance().getCurrentInterval()) != 0) {
            try {
                // convert seconds to milliseconds.
                Thread.sleep(seconds * 1000L);
            } catch (InterruptedException e) {
                BackoffSchedule.getInstance().reset();
                e.printStackTrace();
            }
        }
    }

    /**
     * Both times are in milliseconds, since they are compared with currentTimeMillis. For example,
     * a last report at 1000 with an interval of 600 is due from 1600 on.
     */
    private boolean isIntervalElapsed() {
        long lastTime = ReaperConfig.getInstance().getLastReportTime();
        long interval = ReaperConfig.getInstance().getReportInterval();

        return (lastTime <= (System.currentTimeMillis() - interval));
    }

    @Override
    public void reportEvents() {
        if ((forced || NetworkSettings.getInstance().isReadyFor(level))
                ) {
            if ((forced || hasEnoughEvents(level) || isIntervalElapsed())
                    ) {
                int result = dispatchEvents(level);
                // A result of 0 (nothing reported) still leads to the sleep; only -1 skips it.
                if (result != -1) {
                    // wait before the next report.
                    sleepBeforeNextReport();
                }
            } else {
                DebugLog.info("EventReportTask", "current number of events is not enough.");
                AnalyticsLogger.logStatus("no need send log: current storage number of events is not enough.");
            }
        } else {
            DebugLog.info("EventReportTask", "not ready for reporting.");
            AnalyticsLogger.logStatus("no need send log: the priority of current network is traffic off.");
        }
    }

    /**
     * The fields are read only when reportEvents runs, so they can be set in any order before
     * that.
     */
    public void setEventStore(AnalysisStore eventStore) {
        this.eventStore = eventStore;
    }

    public void setReporter(ReportManager reporter) {
        this.reporter = reporter;
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }
}
