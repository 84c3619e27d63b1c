package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.appinfo.AppInfoManagerProxy;
import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.store.AnalysisStore;
import com.lenovo.lps.reaper.sdk.db.store.EventCache;
import com.lenovo.lps.reaper.sdk.logging.AnalyticsLogger;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.ServerType;
import com.lenovo.lps.reaper.sdk.report.AnalysisTracker;
import com.lenovo.lps.reaper.sdk.report2.EventSender;
import com.lenovo.lps.reaper.sdk.report2.ReportManager;
import com.lenovo.lps.reaper.sdk.task.DeviceIdSyncWithServerTask;
import com.lenovo.lps.reaper.sdk.task.DispatchOtherAppDataTask;
import com.lenovo.lps.reaper.sdk.task.OtherAppDataReporter;
import com.lenovo.lps.reaper.sdk.task.ReadAssignedDeviceIdTask;
import com.lenovo.lps.reaper.sdk.task.TaskFactory;
import com.lenovo.lps.reaper.sdk.task.TaskHandler;

/**
 * The app's entry to the analytics SDK. Start-up work and event saves run in order on executor 3
 * of the TaskHandler, so the server settings are loaded before the first event is saved.
 */
public final class AnalyticsTracker {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private TaskFactory taskFactory;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Synchronized against itself only. Calling it again opens a new store and submits all
     * start-up tasks again.
     */
    public synchronized void initialize(Context context) {
        ReaperConfig config = ReaperConfig.getInstance();
        // This must come first, because init replaces the runtime settings that setServiceStatus
        // writes into.
        config.init(context);
        Intent service = new Intent().setClassName("com.lenovo.lps.service",
                "com.lenovo.lps.service.send.SingleSendService");
        // 0 when the system send service resolves and 1 when it does not, matching
        // getServiceStatus.
        config.setServiceStatus(context.getPackageManager().resolveService(service, 0) != null ? 0 : 1);

        AnalysisStore store = new AnalysisStore(context);
        // The store is opened before the cache, the tracker and the factory receive it.
        store.open();
        EventCache.getInstance().setDaoManager(store);
        AnalysisTracker.getInstance().setDao(store.getAnalysisDao());
        ReportManager reporter = new ReportManager();
        reporter.setHandler(new EventSender());
        TaskFactory factory = new TaskFactory();
        factory.setStorage(store);
        factory.setReporter(reporter);
        // Assigned only after the factory is fully wired. Until then trackEvent and
        // trackDomainDetectEvent drop their events.
        taskFactory = factory;

        TaskHandler handler = TaskHandler.getInstance();
        // These four go to executor 3 ahead of any event save that trackEvent submits.
        handler.submitTask(3, new Runnable() {
            @Override
            public void run() {
                NetworkSettings.getInstance().load();
            }
        });
        handler.submitTask(3, new ReadAssignedDeviceIdTask());
        handler.submitTask(3, new DeviceIdSyncWithServerTask());
        handler.submitTask(3, factory.createInitialEventTask(context));
        // This runs on the calling thread, not as a task.
        AppInfoManagerProxy.getInstance(context).initialize();
        // Other-app data goes to executor 2, outside the executor-3 order.
        handler.submitTask(2, new DispatchOtherAppDataTask(context, true));
        handler.submitTask(2, new OtherAppDataReporter(context));
        AnalyticsLogger.logStatus("AnalyticsTracker initialized");
    }

    public void setAppToken(String appToken) {
        ReaperConfig.getInstance().setAppToken(appToken);
    }

    public void showLog(boolean show) {
        AnalyticsLogger.setDebugForced(show);
        // DebugLog follows the logger's resulting debug state, which may differ from the flag just
        // forced.
        DebugLog.setEnabled(AnalyticsLogger.isDebugEnabled());
    }

    /**
     * Events that the server settings block are dropped here.
     */
    public void trackEvent(String category, String action, String label, double value, ParamMap extras) {
        // The field is read once, so the null check and the later use see the same factory.
        TaskFactory factory = taskFactory;
        if (factory == null) {
            AnalyticsLogger.logWarning("trackEvent before initialize: " + category);
            return;
        }
        NetworkSettings settings = NetworkSettings.getInstance();
        if (!settings.shouldSendEvent(category, action, value)) {
            AnalyticsLogger.logStatus("event not send: " + category + ":" + action);
            return;
        }
        ReaperConfig config = ReaperConfig.getInstance();
        Event event = new Event(config.getApp(), config.getAppKey(), category, action, label, value,
                config.getAppVersion(), config.getChannel(), settings.getLevelFor(category, action), extras);
        TaskHandler.getInstance().submitTask(3, factory.createEventSaveTask(event, false));
    }

    public void trackDomainDetectEvent(String host) {
        if (taskFactory != null) {
            // This goes to executor 0. Before initialize it is dropped without a warning.
            TaskHandler.getInstance().submitTask(0, taskFactory.createDataTask(host, ServerType.Domain));
        }
    }

    /**
     * Events may go through the system send service where it is present.
     */
    public boolean isPremitTransferOnly() {
        // Always true.
        return true;
    }

    public boolean isPermitReportData() {
        return true;
    }
}
