/*
 * Context wrapper that lets the database live at a caller-chosen file path instead of the app's
 * default database directory. With no path set, every override defers to the wrapped context; with
 * one set, getDatabasePath creates the file and its parent directory as needed, and both
 * openOrCreateDatabase overloads open that file directly.
 */
package com.lenovo.lps.reaper.sdk.db.store;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class CustomPathContext extends ContextWrapper {
	/**
	 * Used as the full path of the database file, whose parent directory is created on demand;
	 * null means the default location.
	 */
	private String databaseDir;
	public CustomPathContext (Context context){
		super(context);
	}
	
	public void setDatabaseDir(String path){
		databaseDir = path;
	}
	
	@Override
	public File getDatabasePath(String name) {
		File file = null;
		
		if(databaseDir == null){
			file = super.getDatabasePath(name);
		}
		else{
			// Refuses the path only when external storage is not mounted and the path lies outside
			// /data/data/, so app-internal paths still work without external storage.
			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& !databaseDir.startsWith("/data/data/")){
				Log.e("","");
				throw new SQLiteCantOpenDatabaseException("external storage not mounted: " + databaseDir);
			}
			else{
				File parentDir = new File(databaseDir).getParentFile();
				// mkdir creates a single level and its result is ignored; a missing ancestor
				// directory shows up later, when createNewFile throws.
				if(!parentDir.exists()){
					 parentDir.mkdir();
				}
				boolean isFileCreateSuccess = false;
				String dbFile = databaseDir;
				File newdbFile = new File(dbFile);
				if(!newdbFile.exists()){
					try {
						isFileCreateSuccess = newdbFile.createNewFile();
					} catch (IOException e) {
						throw new SQLiteCantOpenDatabaseException(dbFile + ": " + e.getMessage());
					}
				}
				 else {
					 isFileCreateSuccess = true;
				}
				if(isFileCreateSuccess){
					file = newdbFile;
				}
			}
		}
		return file;
	}
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		SQLiteDatabase db = null;
		
		if(databaseDir == null){
			db = super.openOrCreateDatabase(name, mode, factory);
		}
		else{
			// The mode and factory arguments are not used here; the file is opened with no cursor
			// factory.
			db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
		}
			
		return db;
	}
	
	@Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, 
    		DatabaseErrorHandler errorHandler) {
        
		SQLiteDatabase db = null;
		
		if(databaseDir == null){
			db = super.openOrCreateDatabase(name,mode, factory, errorHandler);
		}
		else{
			db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
		}
			
		return db;
	}
}
