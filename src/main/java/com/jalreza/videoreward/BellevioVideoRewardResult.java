package com.jalreza.videoreward;

public class BellevioVideoRewardResult {
    public enum Status {
        SHOWN, NOTSHOWN, SKIPPED, NOFILL, CANCELED
    }

    /**
     * null until setStatus is called.
     */
    private Status status;

    public void setStatus(Status status) {
        this.status = status;
    }
}
