package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table EVENT. The session visits are counted in the SESSION row handed in by
 * setSessionDao.
 */
public class EventDao extends AbstractDao<Event, Long> {

    public static final String TABLENAME = "EVENT";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are column positions. They must follow the column order in createTable, and
         * bindValues binds ordinal + 1 because SQLite parameters start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property AppKey = new Property(2, String.class, "appKey", false, "APP_KEY");
        public final static Property Category = new Property(3, String.class, "category", false, "CATEGORY");
        public final static Property Action = new Property(4, String.class, "action", false, "ACTION");
        public final static Property Label = new Property(5, String.class, "label", false, "LABEL");
        public final static Property Value = new Property(6, double.class, "value", false, "VALUE");
        public final static Property AppVersionName = new Property(7, String.class, "appVersionName", false, "APP_VERSION_NAME");
        public final static Property AppVersionCode = new Property(8, int.class, "appVersionCode", false, "APP_VERSION_CODE");
        public final static Property AppChannel = new Property(9, String.class, "appChannel", false, "APP_CHANNEL");
        public final static Property Prio = new Property(10, int.class, "prio", false, "PRIO");
        public final static Property RandomVal = new Property(11, int.class, "randomVal", false, "RANDOM_VAL");
        public final static Property SessionId = new Property(12, int.class, "sessionId", false, "SESSION_ID");
        public final static Property Visits = new Property(13, int.class, "visits", false, "VISITS");
        public final static Property LogType = new Property(14, int.class, "logType", false, "LOG_TYPE");
        public final static Property TimestampEvent = new Property(15, long.class, "timestampEvent", false, "TIMESTAMP_EVENT");
        public final static Property NetworkStatus = new Property(16, int.class, "networkStatus", false, "NETWORK_STATUS");
        public final static Property NetSubType = new Property(17, int.class, "netSubType", false, "NET_SUB_TYPE");
        public final static Property UserIdClass = new Property(18, String.class, "userIdClass", false, "USER_ID_CLASS");
        public final static Property UserId = new Property(19, String.class, "userId", false, "USER_ID");
        public final static Property Params = new Property(20, String.class, "params", false, "PARAMS");
    }

    /**
     * Must be set through setSessionDao before addSessionVisits or resetSessionVisits is called,
     * because both dereference it.
     */
    private SessionDao sessionDao;

    public EventDao(DaoConfig config) {
        super(config);
    }

    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from handing out an _id again after its row is deleted.
        // Columns backed by Java primitives are NOT NULL, so readEntity reads them without a null
        // check.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'PACKAGE_NAME' TEXT," +
                "'APP_KEY' TEXT," +
                "'CATEGORY' TEXT," +
                "'ACTION' TEXT," +
                "'LABEL' TEXT," +
                "'VALUE' REAL NOT NULL ," +
                "'APP_VERSION_NAME' TEXT," +
                "'APP_VERSION_CODE' INTEGER NOT NULL ," +
                "'APP_CHANNEL' TEXT," +
                "'PRIO' INTEGER NOT NULL ," +
                "'RANDOM_VAL' INTEGER NOT NULL ," +
                "'SESSION_ID' INTEGER NOT NULL ," +
                "'VISITS' INTEGER NOT NULL ," +
                "'LOG_TYPE' INTEGER NOT NULL ," +
                "'TIMESTAMP_EVENT' INTEGER NOT NULL ," +
                "'NETWORK_STATUS' INTEGER NOT NULL ," +
                "'NET_SUB_TYPE' INTEGER NOT NULL ," +
                "'USER_ID_CLASS' TEXT," +
                "'USER_ID' TEXT," +
                "'PARAMS' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT'";
        db.execSQL(sql);
    }

    private static void bindText(SQLiteStatement stmt, int index, String text) {
        if (text != null) {
            stmt.bindString(index, text);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Event entity) {
        // The statement is reused across inserts. Clearing it makes every parameter skipped below
        // (a null id or null text) bind as NULL, not as the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id to SQLite, which assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindText(stmt, 2, entity.getPackageName());
        bindText(stmt, 3, entity.getAppKey());
        bindText(stmt, 4, entity.getCategory());
        bindText(stmt, 5, entity.getAction());
        bindText(stmt, 6, entity.getLabel());
        stmt.bindDouble(7, entity.getValue());
        bindText(stmt, 8, entity.getAppVersionName());
        stmt.bindLong(9, entity.getAppVersionCode());
        bindText(stmt, 10, entity.getAppChannel());
        stmt.bindLong(11, entity.getPrio());
        stmt.bindLong(12, entity.getRandomVal());
        stmt.bindLong(13, entity.getSessionId());
        stmt.bindLong(14, entity.getVisits());
        stmt.bindLong(15, entity.getLogType());
        stmt.bindLong(16, entity.getTimestampEvent());
        stmt.bindLong(17, entity.getNetworkStatus());
        stmt.bindLong(18, entity.getNetSubType());
        bindText(stmt, 19, entity.getUserIdClass());
        bindText(stmt, 20, entity.getUserId());
        bindText(stmt, 21, entity.getParams());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Columns start at offset, in Properties order; a NULL _id reads as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    private static String readText(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    /** @inheritdoc */
    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // Text columns keep NULL as null. Numeric columns are read directly, since createTable
        // declares them NOT NULL.
        Event entity = new Event( //
                readKey(cursor, offset), // id
                readText(cursor, offset + 1), // packageName
                readText(cursor, offset + 2), // appKey
                readText(cursor, offset + 3), // category
                readText(cursor, offset + 4), // action
                readText(cursor, offset + 5), // label
                cursor.getDouble(offset + 6), // value
                readText(cursor, offset + 7), // appVersionName
                cursor.getInt(offset + 8), // appVersionCode
                readText(cursor, offset + 9), // appChannel
                cursor.getInt(offset + 10), // prio
                cursor.getInt(offset + 11), // randomVal
                cursor.getInt(offset + 12), // sessionId
                cursor.getInt(offset + 13), // visits
                cursor.getInt(offset + 14), // logType
                cursor.getLong(offset + 15), // timestampEvent
                cursor.getInt(offset + 16), // networkStatus
                cursor.getInt(offset + 17), // netSubType
                readText(cursor, offset + 18), // userIdClass
                readText(cursor, offset + 19), // userId
                readText(cursor, offset + 20) // params
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // Builds a fresh Event and copies it over, so the passed entity is changed in place.
        entity.copyFrom(readEntity(cursor, offset));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Event entity, long rowId) {
        // Puts the row id SQLite assigned back on the entity, so later updates and deletes find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Event entity) {
        return entity == null ? null : entity.getId();
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    public void setSessionDao(SessionDao sessionDao) {
        this.sessionDao = sessionDao;
    }

    private Session currentSession() {
        // The SESSION table holds one row, keyed Session.CURRENT. A missing row counts as zero
        // visits.
        Session session = sessionDao.load(Session.CURRENT);
        return session == null ? new Session(Session.CURRENT, 0) : session;
    }

    /**
     * Synchronized so another call on this DAO cannot interleave with the load, increment and
     * write. On an empty table the first call stores 1.
     */
    public synchronized void addSessionVisits() {
        Session session = currentSession();
        session.setVisits(session.getVisits() + 1);
        // insertOrReplace writes the row whether or not it already existed.
        sessionDao.insertOrReplace(session);
    }

    /**
     * Stores 0, and creates the row if it is missing.
     */
    public synchronized void resetSessionVisits() {
        Session session = currentSession();
        session.setVisits(0);
        sessionDao.insertOrReplace(session);
    }
}
