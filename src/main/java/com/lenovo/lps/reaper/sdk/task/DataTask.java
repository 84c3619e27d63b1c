package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.store.AnalysisStore;
import com.lenovo.lps.reaper.sdk.logging.CommonUtils;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;
import com.lenovo.lps.reaper.sdk.logging.ServerType;

/**
 * Checks a server (its addresses for a domain, its status code for an http URL) and saves the
 * result as a "__DETECT__" event.
 */
public final class DataTask implements Runnable {
    private ServerType serverType;
    private String data;
    private AnalysisStore storage;
    private TaskFactory taskFactory;

    public void setServerType(ServerType serverType) {
        this.serverType = serverType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setStorage(AnalysisStore storage) {
        this.storage = storage;
    }

    public void setTaskFactory(TaskFactory taskFactory) {
        this.taskFactory = taskFactory;
    }

    @Override
    public void run() {
        // Without a store or a target there is nothing to check or save, so the task does nothing.
        if (storage == null || data == null) {
            return;
        }
        // An http check stores the status code as text, e.g. "200". Any other server type stores
        // the host addresses of data.
        String result = serverType == ServerType.Http ? String.valueOf(CommonUtils.getHttpStatusCode(data))
                : CommonUtils.getHostAddresses(data);
        ParamMap params = new ParamMap();
        params.putExtra("result", result);
        ReaperConfig config = ReaperConfig.getInstance();
        Event event = new Event(config.getApp(), config.getAppKey(), "__DETECT__", serverType.name(), data, 0,
                config.getAppVersion(), config.getChannel(), CommonUtils.resolveLevel("__DETECT__", LogLevel.LV1),
                params);
        // The save task runs on this thread instead of being queued, so the event is saved before
        // run returns.
        taskFactory.createEventSaveTask(event, false).run();
    }
}
