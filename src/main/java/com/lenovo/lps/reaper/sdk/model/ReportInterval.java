package com.lenovo.lps.reaper.sdk.model;

/**
 * Time since the last report and since the app was installed, in ms.
 */
public final class ReportInterval {
    /**
     * Both fields are final, so an interval cannot change once built.
     */
    private final long value;
    private final long total;

    public ReportInterval(long value, long total) {
        this.value = value;
        this.total = total;
    }

    public long getValue() {
        return value;
    }

    public long getTotal() {
        return total;
    }
}
