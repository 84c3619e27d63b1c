package com.lenovo.lps.reaper.sdk.legacy.db6;

import com.lenovo.lps.reaper.sdk.api.EventData;

/**
 * The events of an old-format file read at one time, at most its capacity.
 */
public final class EventBatch {
    private final int capacity;
    /**
     * Starts empty, so a batch that was never loaded fetches and deletes nothing.
     */
    private EventData[] events = new EventData[0];

    public EventBatch(int capacity) {
        this.capacity = capacity;
    }

    int getCapacity() {
        return capacity;
    }

    EventData[] getEvents() {
        return events;
    }

    void setEvents(EventData[] events) {
        this.events = events;
    }
}
