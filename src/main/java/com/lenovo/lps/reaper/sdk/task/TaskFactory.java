/*
 * Creates the SDK's runnable tasks and injects the shared storage and reporter into them, passing
 * itself to the tasks that queue further tasks. Each task receives the field values at creation
 * time. setStorage and setReporter must therefore come first, because later changes do not reach
 * tasks that already exist.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.store.AnalysisStore;
import com.lenovo.lps.reaper.sdk.report2.ReportManager;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;
import com.lenovo.lps.reaper.sdk.logging.ServerType;
import com.lenovo.lps.reaper.sdk.message.MessageTask;

public final class TaskFactory {
    private AnalysisStore storage;
    private ReportManager reporter;
    private FlushTask flushTask;

    /**
     * The start task is an AnalysisUploadTask constructed with true, sharing the factory's
     * storage.
     */
    public Runnable createStartTask() {
        AnalysisUploadTask task = new AnalysisUploadTask(true);
        task.setAnalysisStore(storage);

        return task;
    }

    /**
     * This is the only task given a context; InitialEventTask reads the package name and the
     * report interval through it.
     */
    public Runnable createInitialEventTask(Context context) {
        InitialEventTask task = new InitialEventTask();
        task.setContext(context);
        task.setStorage(storage);
        task.setTaskFactory(this);

        return task;
    }

    public Runnable createEventSaveTask(Event event, boolean forced) {
        EventSaveTask task = new EventSaveTask(forced);
        task.setEvent(event);
        task.setStorage(storage);
        task.setTaskFactory(this);

        return task;
    }

    /**
     * Report tasks get the reporter as well as the storage, so both must be set before these are
     * queued.
     */
    public Runnable createEventReportTask(LogLevel level, boolean forced) {
        EventReportTask task = new EventReportTask();
        task.setEventStore(storage);
        task.setLevel(level);
        task.setReporter(reporter);
        task.setForced(forced);

        return task;
    }

    public Runnable createDataTask(String reportLocation, ServerType serverType) {
        DataTask task = new DataTask();
        task.setServerType(serverType);
        task.setData(reportLocation);
        task.setStorage(storage);
        task.setTaskFactory(this);

        return task;
    }

    /**
     * The icon argument becomes the title and the url argument becomes the body.
     */
    public Runnable createMessageTask(String icon, String url) {
        MessageTask task = new MessageTask();
        task.setTitle(icon);
        task.setBody(url);

        return task;
    }

    public void setStorage(AnalysisStore storage) {
        this.storage = storage;
    }

    public void setReporter(ReportManager reporter) {
        this.reporter = reporter;
    }

    public Runnable createEventSendTask() {
        EventSendTask task = new EventSendTask();
        task.setStorage(storage);
        task.setTaskFactory(this);
        return task;
    }

    /**
     * This is the only creator that reuses an instance. Being synchronized, concurrent first calls
     * still build a single FlushTask.
     */
    public synchronized Runnable createFlushTask() {
        if (flushTask == null) {
            flushTask = new FlushTask();
        }
        return flushTask;
    }

    public Runnable createCleanupTask() {
        Runnable task = new CleanupTask();
        return task;
    }

    /**
     * Gets the storage but no factory, since it queues nothing further.
     */
    public Runnable createProcessSendTask() {
        ProcessSendTask task = new ProcessSendTask();
        task.setStorage(storage);
        return task;
    }
}
