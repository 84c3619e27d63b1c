package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.store.AnalysisStore;
import com.lenovo.lps.reaper.sdk.db.store.EventCache;
import com.lenovo.lps.reaper.sdk.logging.AnalyticsLogger;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;
import com.lenovo.lps.reaper.sdk.report.AnalysisTracker;
import com.lenovo.lps.reaper.sdk.task.TaskHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** The SDK as an app starts and calls it, with the stand-in as its servers and no network to send on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
	private StandInServer server;
	private Context context;
	private final AnalyticsTracker tracker = AnalyticsTracker.getInstance();

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		context = RuntimeEnvironment.getApplication();
		Bundle meta = new Bundle();
		meta.putString("lenovo:customReaperServer", server.baseUrl());
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		resetSettings();
	}

	/** The settings live as long as the process: each test starts from the defaults, which load from the stand-in. */
	static void resetSettings() throws Exception {
		Method apply = NetworkSettings.class.getDeclaredMethod("apply", JSONObject.class);
		apply.setAccessible(true);
		apply.invoke(NetworkSettings.getInstance(), new JSONObject());
	}

	@After
	public void tearDown() throws Exception {
		drain();
		server.close();
	}

	/** Starts the SDK with these server settings and waits until the start-up tasks are done. */
	private void start(String settings) throws Exception {
		server.answer(null, "/reaper/server/config2",
				"{\"ConfigServerUrl\":\"" + server.baseUrl() + "\"" + settings + "}");
		tracker.initialize(context);
		tracker.setAppToken("t");
		tracker.showLog(true);
		drain();
	}

	static void drain() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		TaskHandler.getInstance().submitTask(3, done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	private List<String> rows(String sql, String... args) {
		List<String> rows = new ArrayList<String>();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("lenovo_reaper.db").getPath(), null, 0);
				Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.append(i == 0 ? "" : "|").append(c.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	private List<String> events(String category) {
		return rows("SELECT CATEGORY, ACTION, LABEL, PRIO, PARAMS FROM EVENT WHERE CATEGORY = ?", category);
	}

	private void track(String category, String action) {
		ParamMap extras = new ParamMap();
		extras.putExtra("SPECIAL_TOKEN", "tok");
		tracker.trackEvent(category, action, "banner", 0, extras);
	}

	@Test
	public void initializeOpensTheStoreAndSetsTokenAndLogging() throws Exception {
		start(",\"AnalysisSend\":\"true\"");

		assertEquals("t", ReaperConfig.getInstance().getAppToken());
		assertTrue(AnalyticsLogger.isDebugEnabled());
		assertTrue(DebugLog.getEnabled());
		assertEquals(1, events("__INITIAL__").size());
		assertFalse(EventCache.getInstance().isOverLimit());
		AnalysisTracker.getInstance().startAnalysis(3, 2, "a");
		assertEquals("3|2|a", rows("SELECT COUNT, NETWORK_TYPE, RSSI FROM ANALYSIS").get(0));
	}

	@Test
	public void trackedEventsAreCachedAndStoredWhenTheCacheIsFull() throws Exception {
		start("");
		track("galrovel", "show");
		track("galrovel", "show");
		drain();
		assertEquals(0, events("galrovel").size());

		for (int i = 2; i < ReaperConfig.getInstance().getMaxCacheSize(); i++) {
			track("galrovel", "show");
		}
		drain();
		List<String> stored = events("galrovel");
		assertEquals(ReaperConfig.getInstance().getMaxCacheSize(), stored.size());
		assertTrue(stored.get(0), stored.get(0).startsWith("galrovel|show|banner|1|{\"SPECIAL_TOKEN\":\"tok\""));
	}

	@Test
	public void serverSettingsSetThePriorityOfTrackedEvents() throws Exception {
		start(",\"EventPriority\":\"0gs\",\"EventNotSend\":\"gsx\"");
		track("g", "s");
		drain();
		assertEquals("g|s|banner|0", events("g").get(0).substring(0, 12));
	}

	@Test
	public void eventCheckRejectsBadEvents() {
		assertTrue(Event.check("c", "a", 1));
		assertFalse(Event.check("", "a", 1));
		assertFalse(Event.check("c", null, 1));
		assertFalse(Event.check("c", "a", Double.NaN));
	}

	@Test
	public void storeQueriesEventsPerPriority() {
		ReaperConfig.getInstance().init(context);
		AnalysisStore store = new AnalysisStore(context);
		store.open();
		store.getEventDao().insertOrReplaceInTx(new Event("p", "k", "c", "a", "l", 0, "1", "ch", LogLevel.LV0, null),
				new Event("p", "k", "c", "a", "l", 0, "1", "ch", LogLevel.LV1, null),
				new Event("p", "k", "c", "a", "l", 0, "1", "ch", LogLevel.LV1, null));

		assertEquals(1, store.getEventCount(LogLevel.LV0));
		assertEquals(2, store.queryEvents(LogLevel.LV1).length);
		assertEquals(LogLevel.LV1, store.queryEvents(LogLevel.LV1)[0].getPriority());
	}
}
