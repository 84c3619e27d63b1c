/*
 * Routes runnables to one of four fixed-size thread pools by a priority number from 0 to 3; any
 * other number is ignored without logging. Pools 0 and 1 have two threads each, and pools 2 and 3
 * have one, so tasks sent to 2 or 3 run one at a time in submission order. Each pool queues up to
 * 1000 waiting tasks. Once a queue is full, further submits are rejected and only logged, so those
 * tasks are dropped.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.logging.DebugLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskHandler {
    private static TaskHandler instance = new TaskHandler();
    /**
     * Core and maximum sizes are equal, so the keep-alive of 0 never retires threads, and the
     * threads stay alive for the life of the singleton.
     */
    private final ThreadPoolExecutor level0Executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));
    private final ThreadPoolExecutor level1Executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));
    private final ThreadPoolExecutor level2Executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));
    private final ThreadPoolExecutor level3Executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));

    public static TaskHandler getInstance() {
        return instance;
    }

    /**
     * submit wraps the runnable in a Future. An exception thrown later by the task is stored there
     * and never reaches these catch blocks, which only see submission failures.
     */
    public void submitTask(int priority, Runnable run) {
        switch (priority) {
            case 0:
                try {
                    level0Executor.submit(run);
                } catch (RejectedExecutionException e) {
                    DebugLog.errorAlways("TaskHandler", "Too Many Task At a Time. Please Wait...");
                } catch (Exception e) {
                    DebugLog.error("TaskHandler", e.getMessage(), e);
                }
                break;
            case 1:
                try {
                    level1Executor.submit(run);
                } catch (RejectedExecutionException e) {
                    DebugLog.errorAlways("TaskHandler", "Too Many Task At a Time. Please Wait...");
                } catch (Exception e) {
                    DebugLog.error("TaskHandler", e.getMessage(), e);
                }
                break;
            case 2:
                try {
                    level2Executor.submit(run);
                } catch (RejectedExecutionException e) {
                    DebugLog.errorAlways("TaskHandler", "Too Many Task At a Time. Please Wait...");
                } catch (Exception e) {
                    DebugLog.error("TaskHandler", e.getMessage(), e);
                }
                break;
            case 3:
                try {
                    level3Executor.submit(run);
                } catch (RejectedExecutionException e) {
                    DebugLog.errorAlways("TaskHandler", "Too Many Task At a Time. Please Wait...");
                } catch (Exception e) {
                    DebugLog.error("TaskHandler", e.getMessage(), e);
                }
                break;
            default:
                break;
        }
    }
}
