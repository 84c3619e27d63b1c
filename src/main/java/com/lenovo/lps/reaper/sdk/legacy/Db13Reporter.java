package com.lenovo.lps.reaper.sdk.legacy;

import com.lenovo.lps.reaper.sdk.api.EventData;
import com.lenovo.lps.reaper.sdk.api.ReportSession;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;

/**
 * Reads lenovo_reaper.db13 and lenovo_game.db13: one table of events with a priority.
 * <pre>
 * EVENTS(_id INTEGER PRIMARY KEY, APP_KEY TEXT, VERSION_CODE INTEGER, CHANNEL_ID TEXT,
 *        RECORD_APP_KEY INTEGER, TIMESTAMP INTEGER, SESSION_COUNT INTEGER, SESSION_ID TEXT,
 *        USER_ID TEXT, CATEGORY TEXT, ACTION TEXT, LABEL TEXT, VALUE REAL,
 *        PARAMS TEXT (a JSON object of the parameters), NETWORK_TYPE INTEGER,
 *        PRIORITY INTEGER (the LogLevel ordinal), EXTRA_INFO TEXT)
 * </pre>
 * Each level is read 300 events at a time.
 */
public class Db13Reporter implements ReportSession {
    /**
     * Batch size per level. The fetched arrays are indexed by LogLevel ordinal, one slot per
     * level.
     */
    private static final int LIMIT = 300;
    private final EventData[][] fetched = new EventData[LogLevel.values().length][];
    private ReportListener listener;
    private DbFile dbFile;

    @Override
    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDbFile(DbFile dbFile) {
        this.dbFile = dbFile;
    }

    @Override
    public void load() throws Exception {
        // Reads up to LIMIT events of each level, oldest first. Until load has run, fetch returns
        // null for every level.
        for (LogLevel level : LogLevel.values()) {
            fetched[level.ordinal()] = dbFile.read(level, LIMIT);
        }
    }

    @Override
    public EventData[] fetch(LogLevel level) {
        return fetched[level.ordinal()];
    }

    @Override
    public void markReported(int count, LogLevel level) {
        // Deletes the first count events of this level's last fetch. A count above the batch size
        // is cut to its length.
        dbFile.delete(fetched[level.ordinal()], count);
        if (listener != null) {
            listener.onReported(count, level);
        }
    }

    @Override
    public int getRemainingCount(LogLevel level) {
        // Counts the file again on each call, not the fetched batch.
        return dbFile.count(level);
    }
}
