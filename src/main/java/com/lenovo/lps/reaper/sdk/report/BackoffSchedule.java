/*
 * Steps through a fixed list of wait values, wrapping back to the start after the last one.
 */
package com.lenovo.lps.reaper.sdk.report;

public final class BackoffSchedule {

    private static final int[] intervals = {0, 0, 0, 5, 15, 30, 60};
    private static BackoffSchedule instance = new BackoffSchedule();

    private int index = 0;

    private BackoffSchedule() {
    }

    public static BackoffSchedule getInstance() {
        return instance;
    }

    /**
     * From index 6 the index wraps to 0, so 60 is followed by 0 again; three advances after reset
     * give 5.
     */
    public void advance() {
        index++;
        index = index % intervals.length;
    }

    public void reset() {
        index = 0;
    }

    public int getCurrentInterval() {
        try {
            return intervals[index];
        } catch (Exception ex) {
            index = 0;
            return 0;
        }
    }
}
