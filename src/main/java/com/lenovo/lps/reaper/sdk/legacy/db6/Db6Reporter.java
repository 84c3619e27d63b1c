package com.lenovo.lps.reaper.sdk.legacy.db6;

import com.lenovo.lps.reaper.sdk.api.EventData;
import com.lenovo.lps.reaper.sdk.legacy.DbFile;

/**
 * Reads lenovo_reaper.db6: one table of events, without priorities.
 * <pre>
 * EVENTS(_id INTEGER PRIMARY KEY, APP_KEY TEXT, VERSION_CODE INTEGER, CHANNEL_ID TEXT,
 *        RECORD_APP_KEY INTEGER, TIMESTAMP INTEGER, SESSION_COUNT INTEGER, SESSION_ID TEXT,
 *        USER_ID TEXT, CATEGORY TEXT, ACTION TEXT, LABEL TEXT, VALUE REAL,
 *        PARAMS TEXT (a JSON object of the parameters), NETWORK_TYPE INTEGER, EXTRA_INFO TEXT)
 * </pre>
 * load reads one batch, oldest first.
 */
public class Db6Reporter {
    /**
     * Default of 1000 events per load; setBatch replaces it.
     */
    private EventBatch batch = new EventBatch(1000);
    private DbFile dbFile;

    public void setBatch(EventBatch batch) {
        this.batch = batch;
    }

    public void setDbFile(DbFile dbFile) {
        this.dbFile = dbFile;
    }

    public void load() throws Exception {
        // A null level means no PRIORITY filter, and priority reads as 0.
        batch.setEvents(dbFile.read(null, batch.getCapacity()));
    }

    public int getEventCount() {
        // Counts every event still in the file, not those in the batch.
        return dbFile.count(null);
    }

    public EventData[] fetchEvents() {
        return batch.getEvents();
    }

    /**
     * Deletes the first count events of the batch from the file.
     */
    public void markReported(int count) {
        // Before any load the batch is empty, so nothing is deleted.
        dbFile.delete(batch.getEvents(), count);
    }
}
