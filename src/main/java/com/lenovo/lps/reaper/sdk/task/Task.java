package com.lenovo.lps.reaper.sdk.task;

/**
 * A task that reports events when it runs.
 */
public abstract class Task implements Runnable {

    /**
     * Subclasses do the reporting, and run only delegates to it, so a task can be handed to any
     * executor.
     */
    public abstract void reportEvents();

    @Override
    public void run() {
        reportEvents();
    }
}
