/*
 * Keeps one pair of SQLite handles for a database in a fixed directory on external storage. init
 * opens both through DatabaseHelper only when storage is mounted, and the getters reopen them when
 * the directory has vanished or an earlier open failed or was closed.
 */
package com.ralnevio.v4.e;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.ralnevio.util.PBLog;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class DatabaseManager {
	private static final String tag = DatabaseManager.class.getName();
	private static DatabaseManager instance = new DatabaseManager();
	private Context context;
	private SQLiteDatabase readableDb;
	private SQLiteDatabase writableDb;
	private AtomicBoolean opened = new AtomicBoolean(false);
	private boolean initialized;

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	/**
	 * Does nothing when already open or when external storage is not mounted. initialized is set
	 * even if opening throws, so the getters later retry through init.
	 */
	public synchronized void init(Context context) {
		this.context = context;
		
		if (!opened.get()) {
			boolean sdcardExist = com.ralnevio.util.StorageUtil.isExternalStorageMounted();
			if (sdcardExist) {
				String path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/.com.ralnevio/files/";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				try {
					DatabaseHelper helper = new DatabaseHelper(context, path, "default");
					writableDb = helper.getWritableDatabase();
					readableDb = helper.getReadableDatabase();
					opened.set(true);
				} catch (SQLiteException e) {
					PBLog.d(tag, "open writable or readable database error.");
				}
				initialized = true;
			}
			
		}
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		if (!initialized) {
			PBLog.e("did not call through to initDatabaseContext(android.content.Context context) initialize DatabaseContext");
		}
		
		String path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/.com.ralnevio/files/";
		File file = new File(path);
		// Reopens when the directory is gone, or after close or a failed open; if the directory
		// exists but init never ran with storage mounted, the field is returned as it is, possibly
		// null.
		if (!file.exists() || initialized && !opened.get()) {
			file.mkdirs();
			opened.set(false);
			init(context);
		}
		return readableDb;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (!initialized) {
			PBLog.e("did not call through to initDatabaseContext(android.content.Context context) initialize DatabaseContext");
		}
		
		String path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/.com.ralnevio/files/";
		File file = new File(path);
		// Same reopen rule as getReadableDatabase.
		if (!file.exists() || initialized && !opened.get()) {
			file.mkdirs();
			opened.set(false);
			init(context);
		}
		return writableDb;
	}

	/**
	 * Clearing opened makes the next getter call reopen the database through init.
	 */
	public synchronized void close() {
		opened.set(false);
		
		if (writableDb != null && writableDb.isOpen()) {
			writableDb.close();
			writableDb = null;
		}
		if (readableDb != null && readableDb.isOpen()) {
			readableDb.close();
			readableDb = null;
		}

	}

}
