package com.lenovo.lps.reaper.sdk.task;

/**
 * Work done on a TaskHandler thread.
 */
public abstract class BackgroundTask implements Runnable {

    public abstract void execute();

    @Override
    public void run() {
        // Runs execute on whatever thread calls run, and nothing is caught here.
        execute();
    }
}
