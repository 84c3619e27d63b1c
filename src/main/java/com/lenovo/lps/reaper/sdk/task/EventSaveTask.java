/*
 * Validates one event, adds it to the shared event cache, and flushes the cache when the task is
 * forced, the event is high priority, the cache is full or the flush interval has passed. After a
 * successful flush it picks a send route from the network level, falling back to the service mode
 * when the level is -1. The routes are: no send, a single-process send on executor 3, batched LV0
 * and LV1 report tasks on executor 2, or one immediate report task for the event's priority. When
 * the service state is active, it then also queues a start task. Storage and the task factory must
 * be set before run, because the send paths use both.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.service.ChannelGuard;
import com.lenovo.lps.reaper.sdk.service.ServiceState;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.store.AnalysisStore;
import com.lenovo.lps.reaper.sdk.db.store.EventCache;
import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;
import com.lenovo.lps.reaper.sdk.network.NetworkChecker;
import com.lenovo.lps.reaper.sdk.logging.AnalyticsLogger;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;
import com.lenovo.lps.reaper.sdk.logging.SendBatchCalculator;

public class EventSaveTask implements Runnable {
    private TaskFactory taskFactory;

    /**
     * Set by the factory, but run replaces it with whatever getEvent returns, which lets a
     * subclass build its own event.
     */
    private Event event;
    private EventCache eventCache;
    private boolean forced;
    private AnalysisStore storage;

    public EventSaveTask(boolean forcedSend) {
        eventCache = EventCache.getInstance();
        forced = false;//如果是强制内部一致推送的话这个设置为true
        storage = null;
        forced = forcedSend;
    }

    /**
     * 等待服务状态检测结果，最多等待20秒，仍未检测到则将状态设为1
     */
    private void checkServiceStatus(int level, int serviceMode) {
        // Waits only for the service route: level 3, or level -1 with service mode 3, and a status
        // still at -1. This is the same condition sendByNetworkState tests next, so the status it
        // reads is settled. An interrupt restores the thread's interrupt flag and stops the wait
        // early, and the status is then set to 1 as on a timeout.
        int count = 0;
        //轮询间隔为1秒，不超过20秒
        if ((level == 3) || ((level == -1) && (serviceMode == 3))) {
            if (ReaperConfig.getInstance().getServiceStatus() == -1) {
                while (true) {
                    //在等待过程中，通过其他线程更新了服务状态，此时就可以结束等待了
                    if (ReaperConfig.getInstance().getServiceStatus() != -1) {
                        return;
                    }
                    count += 1;
                    try {
                        DebugLog.info("EventSaveTask", "waiting for checking service existing.");
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        DebugLog.errorAlways("EventSaveTask", "InterruptedException when waiting for checking service existing.");
                        Thread.currentThread().interrupt();
                        break;
                    }
                    if (count >= 20) {
                        break;
                    }
                }
                if (ReaperConfig.getInstance().getServiceStatus() == -1) {
                    //超时后将状态设为1
                    ReaperConfig.getInstance().setServiceStatus(1);
                }

            }
        }
    }

    /**
     * networkAllowReport reduces to "network allowed, or background not allowed". For example, a
     * disallowed network with background allowed blocks the report. The method is synchronized on
     * this task instance, the same lock setStorage takes.
     */
    private synchronized void sendIntervalEvents() {
        boolean networkIsOk = NetworkChecker.isConnected() && (!ReaperConfig.getInstance().isTrafficOff());
        boolean networkAllowReport = (NetworkChecker.isNetworkAllowed(ReaperConfig.getInstance()
                .getContext()) || (!NetworkChecker.isNetworkAllowed(ReaperConfig.getInstance()
                .getContext()) && !ReaperConfig.getInstance().isBackgroundAllowed()));
        boolean reportIsActive = (ChannelGuard.getInstance().isAvailable()) && networkAllowReport;

        if (networkIsOk && !forced && reportIsActive) {
            ChannelGuard.getInstance().acquire();
            // send level0 level1 in batch-mode.
            int level0Count = storage.getEventCount(LogLevel.LV0);
            int level1Count = storage.getEventCount(LogLevel.LV1);
            long duration = ReaperConfig.getInstance().getBatchDuration();
            // batches[0] and batches[1] are the number of LV0 and LV1 report tasks to queue, each on
            // executor 2.
            int[] batches = SendBatchCalculator.calcForMMOnlineUA(level0Count, level1Count, duration);
            for (int i = 0; i < batches[0]; i++) {
                TaskHandler.getInstance().submitTask(2, taskFactory.createEventReportTask(LogLevel.LV0, false));
            }
            for (int j = 0; j < batches[1]; j++) {
                TaskHandler.getInstance().submitTask(2, taskFactory.createEventReportTask(LogLevel.LV1, false));
            }

            AnalyticsLogger.logStatus("InterVal Send level0 = " + batches[0] + " level1 = " + batches[1]);
        }
    }

    /**
     * Needs no channel guard or permission check. The forced test runs before event is read, and a
     * non-forced run only gets here with a validated, non-null event.
     */
    private void sendInTime(Event event) {
        if (NetworkChecker.isConnected() && (!ReaperConfig.getInstance().isTrafficOff()) && !forced) {
            TaskHandler.getInstance().submitTask(2,
                    taskFactory.createEventReportTask(event.getPriority(), false));
            AnalyticsLogger.logStatus("In time send");
        }
    }

    /**
     * A pending flush counts as success and is cleared rather than flushing again; otherwise the
     * cache's own flush result is returned.
     */
    private boolean flushEventCache() {
        boolean flushSuccess = false;
        if (eventCache.hasPendingFlush()) {
            flushSuccess = true;
            eventCache.clearPending();
        } else {
            flushSuccess = eventCache.flush();
        }
        return flushSuccess;
    }

    /**
     * The flush time is updated on every successful flush, whatever route follows. Level -1 falls
     * back to the service mode, and anything not matched goes to sendInTime. For example, level -1
     * with mode 3 and a status of 1 after the timeout falls through to sendInTime.
     */
    private void sendByNetworkState() {
        eventCache.updateFlushTime();
        int serviceMode = ReaperConfig.getInstance().getServiceMode();
        int level = NetworkSettings.getInstance().getNetworkLevel();
        checkServiceStatus(level, serviceMode);
        //判断网络类型
        if ((level == 1) || ((level == -1) && (serviceMode == 1))) {
            AnalyticsLogger.logStatus("App Start Send, Now not send");
        } else if (((level == 3) || ((level == -1) && (serviceMode == 3))) &&
                ReaperConfig.getInstance().getServiceStatus() == 0) {
            if (AnalyticsTracker.getInstance().isPremitTransferOnly()) {
                TaskHandler.getInstance().submitTask(3, taskFactory.createProcessSendTask());
                AnalyticsLogger.logStatus("Single Process Send.");
            } else {
                AnalyticsLogger.logWarning("only close data traffic to service!");
            }
        } else if ((level == 2) || ((level == -1) && (serviceMode == 2))) {
            sendIntervalEvents();
        } else {
            sendInTime(event);
        }
    }

    /**
     * Runs after whichever route sendByNetworkState took, and only while the service state is
     * active.
     */
    private void sendAfterFlush() {
        if (ServiceState.getInstance().isActive()) {
            ReaperConfig.getInstance().updateLastSend();
            TaskHandler.getInstance().submitTask(2, taskFactory.createStartTask());
        }
    }

    /**
     * InitialEventTask overrides this to build its own event, and run stores the result in the
     * event field for the send routes.
     */
    protected Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * Also hands the store to the shared event cache, so the cache flushes into the same storage.
     */
    public synchronized void setStorage(AnalysisStore storage) {
        this.storage = storage;
        eventCache.setDaoManager(storage);
    }

    public void setTaskFactory(TaskFactory taskFactory) {
        this.taskFactory = taskFactory;
    }

    public void run() {
        boolean sdkEnabled = ReaperConfig.getInstance().isSdkEnabled();
        // Saving is skipped when report permission or the SDK enable flag is false.
        if (!AnalyticsTracker.getInstance().isPermitReportData() || !sdkEnabled) {
            // report is not allowed.
            AnalyticsLogger.logWarning("event not save when sdk disabled");
            return;
        }

        event = getEvent();
        // ret is 0 only for a non-null event that passes Event.check. A forced task goes on with
        // ret 1 and adds nothing, but still flushes and routes what is already cached.
        int ret = (event != null && Event.check(event.getCategory(), event.getAction(), event.getValue())) ? 0 : 1;
        if (forced || ret == 0) {
            if (ret == 0) {
                eventCache.add(event);
            }
            if (AnalyticsLogger.isDebugEnabled()) {
                AnalyticsLogger.logStatus("EventCache is Full: " + eventCache.isFull());
                AnalyticsLogger.logStatus("Event flush interval is Over 1 minute: "
                        + eventCache.isFlushIntervalElapsed());
            }

            // eventCache.isHighPriority receives the event even when it failed validation and may be
            // null.
            if (forced || (eventCache.isHighPriority(event) || eventCache.isFull()
                    || eventCache.isFlushIntervalElapsed())) {
                if (flushEventCache()) {
                    AnalyticsLogger.logStatus("flush event success!");
                    sendByNetworkState();
                    sendAfterFlush();
                } else {
                    // flush error!
                    AnalyticsLogger.logStatus("flush event error!");
                }
            } else {
                // no need to send
                AnalyticsLogger.logStatus("no need send log: current cache number of events is not enough.");
            }
        } else {
            // generate event fail!
            DebugLog.warn("EventSaveTask", "generate event fail.");
        }
    }
}
