package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ANALYSIS.
 */
public class AnalysisDao extends AbstractDao<Analysis, String> {

    public static final String TABLENAME = "ANALYSIS";

    /**
     * Properties of entity Analysis.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's cursor offset and its bind index minus one. Keep these,
         * createTable, bindValues and readEntity in step.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property StartTime = new Property(1, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(2, long.class, "endTime", false, "END_TIME");
        public final static Property Count = new Property(3, int.class, "count", false, "COUNT");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property NetworkType = new Property(5, int.class, "networkType", false, "NETWORK_TYPE");
        public final static Property Bytes = new Property(6, long.class, "bytes", false, "BYTES");
        public final static Property Rssi = new Property(7, String.class, "rssi", false, "RSSI");
    }

    public AnalysisDao(DaoConfig config) {
        super(config);
    }

    public AnalysisDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order must match the Properties ordinals. Only RSSI may be NULL; any other null
        // value fails the insert.
        db.execSQL("CREATE TABLE " + constraint + "'ANALYSIS' (" +
                "'ID' TEXT PRIMARY KEY NOT NULL ," +
                "'START_TIME' INTEGER NOT NULL ," +
                "'END_TIME' INTEGER NOT NULL ," +
                "'COUNT' INTEGER NOT NULL ," +
                "'STATUS' INTEGER NOT NULL ," +
                "'NETWORK_TYPE' INTEGER NOT NULL ," +
                "'BYTES' INTEGER NOT NULL ," +
                "'RSSI' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ANALYSIS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Analysis entity) {
        // The statement is reused across rows. Without clearing, a null rssi would keep the
        // previous row's value instead of staying NULL.
        stmt.clearBindings();
        // Bind indexes are 1-based, cursor offsets 0-based: column with ordinal 7 binds at 8.
        stmt.bindString(1, entity.getId());
        stmt.bindLong(2, entity.getStartTime());
        stmt.bindLong(3, entity.getEndTime());
        stmt.bindLong(4, entity.getCount());
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getNetworkType());
        stmt.bindLong(7, entity.getBytes());
        String rssi = entity.getRssi();
        if (rssi != null) {
            stmt.bindString(8, rssi);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Analysis readEntity(Cursor cursor, int offset) {
        Analysis entity = new Analysis( //
                cursor.getString(offset + 0), // id
                cursor.getLong(offset + 1), // startTime
                cursor.getLong(offset + 2), // endTime
                cursor.getInt(offset + 3), // count
                cursor.getInt(offset + 4), // status
                cursor.getInt(offset + 5), // networkType
                cursor.getLong(offset + 6), // bytes
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // rssi
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Analysis entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setStartTime(cursor.getLong(offset + 1));
        entity.setEndTime(cursor.getLong(offset + 2));
        entity.setCount(cursor.getInt(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setNetworkType(cursor.getInt(offset + 5));
        entity.setBytes(cursor.getLong(offset + 6));
        entity.setRssi(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Analysis entity, long rowId) {
        // The key is the caller's string id, so the SQLite rowId is not used.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Analysis entity) {
        return entity == null ? null : entity.getId();
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Rows can be updated in place by id.
        return true;
    }

}
