/*
 * Buffers events in memory, then writes them in one transaction through the event DAO of an
 * AnalysisStore. Every added event receives one shared set of extra parameters, built once from
 * config when the single instance is created. setDaoManager must run before flush or isOverLimit,
 * which read the store. Every public method synchronizes on the instance, so the buffer, the
 * pending flag and the store reference share one lock.
 */
package com.lenovo.lps.reaper.sdk.db.store;

import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;
import com.lenovo.lps.reaper.sdk.logging.SystemVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class EventCache {
	private AnalysisStore daoManager;
	private ReaperConfig config = ReaperConfig.getInstance();
	private List events = new ArrayList();
	private HashMap extraParams = new HashMap();
	private boolean pendingFlush = false;
	private static EventCache instance = new EventCache();
	
	private EventCache(){
		loadExtras();
	}
	public static EventCache getInstance(){
		return instance;
	}
	/**
	 * Runs once, from the constructor during class initialization, so identifiers that config
	 * returns later are never picked up. The two override-flag entries are added only when the
	 * flag is set and the value is non-empty.
	 */
	private void loadExtras(){
		String uuid = ReaperConfig.getInstance().getDeviceId();
		if(!TextUtils.isEmpty(uuid)) {
			extraParams.put("", uuid);
		}
		if(SystemVersion.isOverrideFlag()) {
            String imsi2 = ReaperConfig.getInstance().getImsi2();
            if(!TextUtils.isEmpty(imsi2)){
            	extraParams.put("Imsi2_sdk", imsi2);
            }
            String imei1 = ReaperConfig.getInstance().getImei1();
            if(!TextUtils.isEmpty(imei1)) {
                extraParams.put("Imei1_sdk", imei1);
            }
        }
	}
	private void attachExtras(Event event)
	{
		ParamMap eventParams = event.getParamMap();
		if(eventParams == null)
		{
			eventParams = new ParamMap();
			event.setParamMap(eventParams);
		}
		eventParams.putExtras(extraParams);
	}
	private boolean isEmpty() {
		return events.size() == 0;
	}
	public synchronized void add(Event event)
	{
		// The event is stored before its extras are attached, but both steps run under the lock,
		// so no flush can see it without them.
		events.add(event);
		attachExtras(event);
	}
	public synchronized void setDaoManager(AnalysisStore manager )
	{
		daoManager = manager;
	}
	public synchronized boolean isFull()
	{
		if(config.getMaxCacheSize() <= events.size())
		{
			return true;
		}
		return false;
	}
	public synchronized boolean isHighPriority(Event event)
	{
		return LogLevel.LV0.ordinal() == event.getPriority().ordinal();
	}
	public synchronized boolean flush()
	{
		if(isEmpty())
		{
			DebugLog.debug("EventCache", "event has been flushed!");
			return false;
		}
		// Events are written as insert-or-replace; the buffer is emptied only if the write returns
		// without throwing, so a failed write keeps them for the next flush.
		daoManager.getEventDao().insertOrReplaceInTx(events);
		events.clear();
		return true;
	}
	public synchronized boolean isOverLimit()
	{
		if(daoManager.countAllEvents() >= ReaperConfig.getInstance().getMaxEventsPerSend())
		{
			return true;
		}
		return false;
	}
	public synchronized void clear()
	{
		events.clear();
	}
	public synchronized boolean isFlushIntervalElapsed()
	{		
		// True once at least the configured interval has passed since the recorded last flush
		// time; updateFlushTime moves that reference forward.
		if(config.getFlushInterval() <= System.currentTimeMillis() - config.getLastFlushTime())
		{
			return true;
		}
		return false;
	}
	public synchronized void updateFlushTime()
	{
		config.updateFlushTime();
	}
	public synchronized void markPending()
	{
		pendingFlush = true;
	}
	public synchronized boolean hasPendingFlush()
	{
		return pendingFlush;
	}
	public synchronized void clearPending()
	{
		pendingFlush = false;
	}
}
