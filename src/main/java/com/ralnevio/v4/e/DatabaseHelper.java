package com.ralnevio.v4.e;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/** The database file dirPath/name; its table "ads" is the DataStore's ad cache. */
public class DatabaseHelper extends SQLiteOpenHelper {
	public DatabaseHelper(Context context, String dirPath, String name) {
		super(context, new File(dirPath, name).getPath(), null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// type is the primary key, so each ad of a type replaces the previous row instead of
		// adding one.
		db.execSQL("CREATE TABLE ads (type TEXT PRIMARY KEY, body TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
