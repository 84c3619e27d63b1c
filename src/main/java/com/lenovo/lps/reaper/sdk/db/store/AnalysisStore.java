/*
 * Owns one SQLite database and the DAOs for events, sessions and analyses, and offers capped batch
 * queries, counts and deletes over them. The constructors only record where the database lives,
 * through a CustomPathContext. open() must run before any other method, because it creates the
 * database handle and every DAO the other methods read. Each query returns at most 300 rows, so a
 * larger table needs several query-and-delete rounds to empty.
 */
package com.lenovo.lps.reaper.sdk.db.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.AnalysisDao;
import com.lenovo.lps.reaper.sdk.db.DaoMaster;
import com.lenovo.lps.reaper.sdk.db.DaoSession;
import com.lenovo.lps.reaper.sdk.db.DatabaseHelper;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.EventDao;
import com.lenovo.lps.reaper.sdk.db.SessionDao;
import com.lenovo.lps.reaper.sdk.logging.DbConfig;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;

import de.greenrobot.dao.query.LazyList;

import java.util.List;
import java.util.Random;

public final class AnalysisStore {
	private SQLiteDatabase database;
	private DaoSession daoSession;
	private EventDao eventDao;
	private SessionDao sessionDao;
	private AnalysisDao analysisDao;
	private DaoMaster daoMaster;
	private CustomPathContext pathContext;
	private Random random = new Random(System.currentTimeMillis());
	public AnalysisStore() {

	}
	
	public AnalysisStore(Context context) {
		this(context,null);
	}
	
	/**
	 * A null dbPath keeps the platform's default database location; a non-null one makes
	 * CustomPathContext open the file at exactly that path.
	 */
	public AnalysisStore(Context context, String dbPath) {
        pathContext = new CustomPathContext(context);
        pathContext.setDatabaseDir(dbPath);
	}
	
	public void open(){
		String databaseName = DbConfig.getDatabaseName();
    	DatabaseHelper helper = new DatabaseHelper(pathContext, databaseName, null);
    	database = helper.getWritableDatabase();
    	daoMaster = new DaoMaster(database);
    	daoSession = daoMaster.newSession();
    	eventDao = daoSession.getEventDao();
        sessionDao = daoSession.getSessionDao();
        analysisDao = daoSession.getAnalysisDao();
        // Hands the session DAO to the event DAO, so it must come after both are fetched from the
        // same session; addSessionVisits and resetSessionVisits go through eventDao.
        eventDao.setSessionDao(sessionDao);
	}
	
	public void deleteEventList(List<Event> events)
	{
		eventDao.deleteInTx(events);
	}
	public void deleteAnalyses(Analysis[] items)
	{
		analysisDao.deleteInTx(items);
	}
	public void deleteEvents(Event[] items)
	{
		eventDao.deleteInTx(items);
	}
	/**
	 * Filters on the level's ordinal, so reordering LogLevel constants changes which stored rows
	 * match; LV0 matches rows whose prio is 0. The list is copied into an array and then cleared.
	 */
	public Event[] queryEvents(LogLevel logPriority) {
		List<Event> events = eventDao.queryBuilder()
                .where(EventDao.Properties.Prio.eq(logPriority.ordinal()))
                .limit(300)
                .list();
    	Event[] result = new Event[events.size()];
		events.toArray(result);
		events.clear();
		return result;
	}
	
	/**
	 * Counts through a cursor-backed lazy list; the finally block closes it whether size() returns
	 * or throws.
	 */
	public int getEventCount(LogLevel logPriority) {
		LazyList<Event> events = null;
		try{
			events = eventDao.queryBuilder()
	                .where(EventDao.Properties.Prio.eq(logPriority.ordinal()))
	                .listLazy();
	    	return events.size();
		}
		finally{
			if (events != null && !events.isClosed()) {   
				events.close();  
		    }   
		}
	}
	
	public EventDao getEventDao() {
		return eventDao;
	}
	
	public AnalysisDao getAnalysisDao(){
		return analysisDao;
	}
	
	public Event[] queryAllEvents() {
		List<Event> events = eventDao.queryBuilder()
                .limit(300)
                .list();
    	Event[] result = new Event[events.size()];
		events.toArray(result);
		events.clear();
		return result;
	}

	public int countAllEvents() {
		LazyList<Event> events = null;
		try{
			events = eventDao.queryBuilder().listLazy();
	    	return events.size();
		}
		finally{
			if (events != null && !events.isClosed()) {   
				events.close();  
		    }   
		}
	}
	
	public Analysis[] queryAnalyses() {
		List<Analysis> analyses = analysisDao.queryBuilder()
                .limit(300)
                .list();
    	Analysis[] result = new Analysis[analyses.size()];
		analyses.toArray(result);
		analyses.clear();
		return result;
	}

	public int countAnalyses() {
		LazyList<Analysis> analyses = null;
		try{
			analyses = analysisDao.queryBuilder().listLazy();
	    	return analyses.size();
		}
		finally{
			if (analyses != null && !analyses.isClosed()) {   
				analyses.close();  
		    }   
		}
	}
	
	public void addSessionVisits() {
		eventDao.addSessionVisits();
	}
	
	public void resetSessionVisits() {
		eventDao.resetSessionVisits();
	}



	/**
	 * Each table is cleared in its own call, so a failure part way through leaves the tables
	 * already processed empty.
	 */
	public void deleteAll() {
		eventDao.deleteAll();
		sessionDao.deleteAll();
		analysisDao.deleteAll();
	}

	/**
	 * Closes only the database; the DAOs still refer to it, so open() must run again before
	 * further use.
	 */
	public void close() {
		database.close();
	}
	

}
