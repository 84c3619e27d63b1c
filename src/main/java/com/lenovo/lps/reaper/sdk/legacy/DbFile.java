package com.lenovo.lps.reaper.sdk.legacy;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.lps.reaper.sdk.api.EventData;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * An old-format database file. Its events are the rows of the table EVENTS that the readers in this
 * package describe; each call opens the file and closes it again.
 */
public final class DbFile {
    /**
     * Order matters: read takes each value by its index here, and index 15 is PRIORITY.
     */
    private static final String[] COLUMNS = {"_id", "APP_KEY", "VERSION_CODE", "CHANNEL_ID", "RECORD_APP_KEY",
            "TIMESTAMP", "SESSION_COUNT", "SESSION_ID", "USER_ID", "CATEGORY", "ACTION", "LABEL", "VALUE",
            "PARAMS", "NETWORK_TYPE", "PRIORITY", "EXTRA_INFO"};
    private final String path;

    public DbFile(String path) {
        this.path = path;
    }

    private SQLiteDatabase open() {
        // Opened for writing because delete goes through the same method. The file must already
        // exist.
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Oldest first: the events of this level, or with a null level all events (of a file without
     * priorities, which then read as 0).
     */
    public EventData[] read(LogLevel level, int limit) {
        // Cloned so the shared COLUMNS array never changes. For a file without PRIORITY, the
        // literal 0 is selected in its place.
        String[] columns = COLUMNS.clone();
        if (level == null) {
            columns[15] = "0";
        }
        List<EventData> rows = new ArrayList<EventData>();
        try (SQLiteDatabase db = open();
             Cursor c = db.query("EVENTS", columns, where(level), args(level), null, null, "_id", String.valueOf(limit))) {
            while (c.moveToNext()) {
                rows.add(new EventData(c.getLong(0), c.getString(1), c.getInt(2), c.getString(3), c.getInt(4),
                        c.getLong(5), c.getInt(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10),
                        c.getString(11), c.getDouble(12), c.getString(13), c.getInt(14), c.getInt(15),
                        c.getString(16)));
            }
        }
        return rows.toArray(new EventData[rows.size()]);
    }

    private static String where(LogLevel level) {
        return level == null ? null : "PRIORITY = ?";
    }

    private static String[] args(LogLevel level) {
        return level == null ? null : new String[]{String.valueOf(level.ordinal())};
    }

    public int count(LogLevel level) {
        try (SQLiteDatabase db = open()) {
            // The row count is narrowed to int.
            return (int) DatabaseUtils.queryNumEntries(db, "EVENTS", where(level), args(level));
        }
    }

    public void delete(EventData[] rows, int count) {
        try (SQLiteDatabase db = open()) {
            db.beginTransaction();
            try {
                // Count is cut to the array length, and zero or a negative count deletes nothing.
                // All deletes share one transaction, so a failure keeps every row.
                for (int i = 0; i < Math.min(count, rows.length); i++) {
                    db.delete("EVENTS", "_id = ?", new String[]{String.valueOf(rows[i].getEventId())});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
