package com.ralnevio.v4.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralnevio.v4.e.DatabaseManager;

/** The ad cache: the last ad of each type, in the table "ads" of DatabaseManager's database. */
public class DataStore {
	private static DataStore instance;
	private SQLiteDatabase db;

	public static synchronized DataStore getInstance(Context context) {
		if (instance == null) {
			instance = new DataStore();
		}
		return instance;
	}

	public synchronized void open() {
		db = DatabaseManager.getInstance().getWritableDatabase();
	}

	public synchronized void close() {
		// Only drops the reference; the database itself is not closed here.
		db = null;
	}

	public synchronized void save(String type, String ad) {
		// Saves made before open, or after close, are dropped.
		if (db != null && db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("type", type);
			values.put("body", ad);
			values.put("time", System.currentTimeMillis());
			// One row per type, keyed on type; the newest ad replaces the old one, and time is in
			// milliseconds.
			db.replace("ads", null, values);
		}
	}
}
