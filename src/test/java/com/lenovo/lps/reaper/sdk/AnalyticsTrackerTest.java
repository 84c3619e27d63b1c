package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;
import com.lenovo.lps.reaper.sdk.db.DaoMaster;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.store.AnalysisStore;
import com.lenovo.lps.reaper.sdk.db.store.EventCache;
import com.lenovo.lps.reaper.sdk.logging.AnalyticsLogger;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;
import com.lenovo.lps.reaper.sdk.logging.SystemVersion;
import com.lenovo.lps.reaper.sdk.report.AnalysisTracker;
import com.lenovo.lps.reaper.sdk.report.BackoffSchedule;
import com.lenovo.lps.reaper.sdk.report2.EventSender;
import com.lenovo.lps.reaper.sdk.report2.ReportManager;
import com.lenovo.lps.reaper.sdk.task.DispatchOtherAppDataTask;
import com.lenovo.lps.reaper.sdk.task.OtherAppDataReporter;
import com.lenovo.lps.reaper.sdk.task.TaskFactory;
import com.lenovo.lps.reaper.sdk.task.TaskHandler;
import com.lenovo.lps.service.send.SingleSendServiceStandIn;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StandInServer;

/** The SDK as an app starts and calls it, with the stand-in as its servers and no network to send on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
	/**
	 * Appended to the config answer by tests that post. Compression is on for every network type,
	 * so post bodies must inflate. The priority setting is the one
	 * serverSettingsSetThePriorityOfTrackedEvents shows giving g/s events priority 0.
	 */
	private static final String SEND = ",\"Compress2G\":\"1\",\"Compress3G4G\":\"1\",\"CompressWifi\":\"1\",\"EventPriority\":\"0gs\"";
	private StandInServer server;
	private Context context;
	private NetworkInfo network;
	/**
	 * One instance for the whole process, so each test inherits the state of the last; setUp
	 * resets settings and tearDown drains the executors for that reason.
	 */
	private final AnalyticsTracker tracker = AnalyticsTracker.getInstance();

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		context = RuntimeEnvironment.getApplication();
		Bundle meta = new Bundle();
		meta.putString("lenovo:customReaperServer", server.baseUrl());
		// Must be in place before initialize, which takes the analytics server from this metadata.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
		// The real active network is kept for online(); each test then starts with none, so
		// nothing posts until a test calls online.
		network = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		resetSettings();
	}

	/** The settings live as long as the process: each test starts from the defaults, which load from the stand-in. */
	static void resetSettings() throws Exception {
		// apply is private, hence reflection; an empty object brings back every default.
		Method apply = NetworkSettings.class.getDeclaredMethod("apply", JSONObject.class);
		apply.setAccessible(true);
		apply.invoke(NetworkSettings.getInstance(), new JSONObject());
	}

	@After
	public void tearDown() throws Exception {
		// Same order as start: executor 3 first, then executor 2, so work left by one test does
		// not run into the next.
		drain(3);
		drain(2);
		server.close();
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void online(int post3Status) {
		shadowOf(connectivity()).setActiveNetworkInfo(network);
		// Every post to post3 gets this status and an empty body.
		server.answer(null, "/reaper/server/post3", post3Status, new byte[0]);
	}

	/** Starts the SDK with these server settings and waits until the start-up tasks are done. */
	private void start(String settings) throws Exception {
		// ConfigServerUrl points later config requests back at this server. settings is spliced in
		// raw, so it must be empty or start with a comma.
		server.answer(null, "/reaper/server/config2",
				"{\"ConfigServerUrl\":\"" + server.baseUrl() + "\"" + settings + "}");
		// The token is set before initialize; tests later expect it as the APPTOKEN header.
		tracker.setAppToken("t");
		tracker.initialize(context);
		tracker.showLog(true);
		drain(3);
		drain(2);
	}

	/** Waits until the tasks queued on this one-thread executor are done, running the main looper meanwhile. */
	static void drain(int executor) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// On a one-thread executor this task runs only after everything queued before it.
		TaskHandler.getInstance().submitTask(executor, done::countDown);
		// Polls every 50 ms and fails after 20 s. The main looper is idled meanwhile so tasks that
		// post to the main thread can finish.
		for (long end = System.currentTimeMillis() + 20000; !done.await(50, TimeUnit.MILLISECONDS);) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private List<String> rows(String sql, String... args) {
		List<String> rows = new ArrayList<String>();
		// Opens the SDK's database file by name with flags 0 (read-write) and closes it after each
		// query.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("lenovo_reaper.db").getPath(), null, 0);
				Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Columns are joined with "|" and SQL NULL prints as "null", e.g.
					// "g|s|banner|0|{...}".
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
		// Value 0 and one extra, which comes first in the stored PARAMS.
		tracker.trackEvent(category, action, "banner", 0, extras);
	}

	@Test
	public void initializeOpensTheStoreAndSetsTokenAndLogging() throws Exception {
		start(",\"AnalysisSend\":\"true\"");

		assertEquals("t", ReaperConfig.getInstance().getAppToken());
		assertTrue(AnalyticsLogger.isDebugEnabled());
		assertTrue(DebugLog.getEnabled());
		// initialize stores exactly one __INITIAL__ event.
		assertEquals(1, events("__INITIAL__").size());
		assertFalse(EventCache.getInstance().isOverLimit());
		// The row is written at once: count 3, network type 2, RSSI "a".
		AnalysisTracker.getInstance().startAnalysis(3, 2, "a");
		assertEquals("3|2|a", rows("SELECT COUNT, NETWORK_TYPE, RSSI FROM ANALYSIS").get(0));
	}

	@Test
	public void trackedEventsAreCachedAndStoredWhenTheCacheIsFull() throws Exception {
		start("");
		// Two events stay in the memory cache, so the table has none of them yet.
		track("galrovel", "show");
		track("galrovel", "show");
		drain(3);
		assertEquals(0, events("galrovel").size());

		// Starts at 2 because two events are already cached. The total reaches getMaxCacheSize,
		// and that flushes all of them; with a maximum of 10 this adds 8.
		for (int i = 2; i < ReaperConfig.getInstance().getMaxCacheSize(); i++) {
			track("galrovel", "show");
		}
		drain(3);
		List<String> stored = events("galrovel");
		assertEquals(ReaperConfig.getInstance().getMaxCacheSize(), stored.size());
		// With no matching priority setting (start("")), the event is stored with priority 1.
		assertTrue(stored.get(0), stored.get(0).startsWith("galrovel|show|banner|1|{\"SPECIAL_TOKEN\":\"tok\""));
	}

	@Test
	public void serverSettingsSetThePriorityOfTrackedEvents() throws Exception {
		start(",\"EventPriority\":\"0gs\",\"EventNotSend\":\"gsx\"");
		track("g", "s");
		drain(3);
		// The first 12 characters cover category, action, label and priority: "g|s|banner|0".
		assertEquals("g|s|banner|0", events("g").get(0).substring(0, 12));
	}

	@Test
	public void eventCheckRejectsBadEvents() {
		assertTrue(Event.check("c", "a", 1));
		assertFalse(Event.check("", "a", 1));
		assertFalse(Event.check("c", null, 1));
		// A NaN value makes the event invalid.
		assertFalse(Event.check("c", "a", Double.NaN));
	}

	@Test
	public void storeQueriesEventsPerPriority() {
		ReaperConfig.getInstance().init(context);
		AnalysisStore store = openStore();
		store.getEventDao().insertOrReplaceInTx(new Event("p", "k", "c", "a", "l", 0, "1", "ch", LogLevel.LV0, null),
				new Event("p", "k", "c", "a", "l", 0, "1", "ch", LogLevel.LV1, null),
				new Event("p", "k", "c", "a", "l", 0, "1", "ch", LogLevel.LV1, null));

		assertEquals(1, store.getEventCount(LogLevel.LV0));
		assertEquals(2, store.queryEvents(LogLevel.LV1).length);
		assertEquals(LogLevel.LV1, store.queryEvents(LogLevel.LV1)[0].getPriority());
	}

	@Test(expected = SQLiteCantOpenDatabaseException.class)
	public void aStoreOnUnmountedStorageFailsClearly() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Opening on unmounted storage throws rather than returning an unusable store.
		new AnalysisStore(context, Environment.getExternalStorageDirectory() + "/reaper/lenovo_reaper.db").open();
	}

	@Test
	public void theInternalVersionFallsBackToTheDisplayId() {
		assertEquals(Build.DISPLAY, SystemVersion.getInternalVersion());
	}

	/**
	 * Drains in the same order as start, so the stored event has been through the send executor.
	 */
	private void trackAndSend(String category, String action) throws Exception {
		track(category, action);
		drain(3);
		drain(2);
	}

	private static String inflate(byte[] body) throws Exception {
		Inflater inflater = new Inflater();
		inflater.setInput(body);
		// One inflate call into 4096 bytes. The finished() check fails on a longer body instead of
		// silently cutting it.
		byte[] out = new byte[4096];
		int n = inflater.inflate(out);
		assertTrue(inflater.finished());
		return new String(out, 0, n, "UTF-8");
	}

	@Test
	public void storedEventsArePostedAndDeleted() throws Exception {
		online(200);
		start(SEND);
		trackAndSend("g", "s");

		// Index 0 is the first request to that path.
		StandInServer.Request post = server.await("/reaper/server/post3", 0);
		assertEquals("POST", post.method);
		assertEquals("t", post.header("APPTOKEN"));
		assertTrue(inflate(post.body).length() > 0);
		// A post answered 200 deletes what it sent.
		assertEquals(0, rows("SELECT * FROM EVENT").size());
	}

	@Test
	public void aFailedPostKeepsTheEventsAndBacksOff() throws Exception {
		online(500);
		start(SEND);
		BackoffSchedule backoff = BackoffSchedule.getInstance();
		// The schedule is a singleton. It is reset, advanced twice, and the failed post must leave
		// the interval at 5.
		backoff.reset();
		backoff.advance();
		backoff.advance();
		trackAndSend("g", "s");

		assertEquals(5, backoff.getCurrentInterval());
		assertEquals(1, events("g").size());
		// Reset again so the back-off does not slow later tests.
		backoff.reset();
	}

	@Test
	public void eachPostIsMeasuredAndFiveMeasuresAreUploaded() throws Exception {
		online(200);
		server.answer(null, "/reaper/server/statis", "");
		start(SEND + ",\"AnalysisSend\":\"true\"");
		// Four posts after start leave five measure rows; the last one is a 200 with one event.
		for (int i = 0; i < 4; i++) {
			trackAndSend("g", "s");
		}
		List<String> measures = rows("SELECT STATUS, COUNT FROM ANALYSIS");
		assertEquals(5, measures.size());
		assertEquals("200|1", measures.get(4));

		TaskFactory factory = new TaskFactory();
		factory.setStorage(openStore());
		// The start task uploads the measures and empties the table.
		factory.createStartTask().run();
		assertEquals("POST", server.await("/reaper/server/statis", 0).method);
		assertEquals(0, rows("SELECT * FROM ANALYSIS").size());
	}

	@Test
	public void theDeviceIdComesFromSettingsAndThenFromTheServer() throws Exception {
		// The id in system settings is sent with the sync; the server's answer then replaces it.
		Settings.System.putString(context.getContentResolver(), "ReaperAssignedDeviceId", "sys-id");
		server.answer(null, "/reaper/server/didsync", "{\"did\":\"srv-id\"}");
		start("");

		assertTrue(server.await("/reaper/server/didsync", 0).bodyText().contains("did=sys-id&"));
		assertEquals("srv-id", ReaperConfig.getInstance().getDeviceId());
	}

	@Test
	public void eventsGoThroughTheSystemSendServiceWhereItIsPresent() throws Exception {
		ComponentName component = new ComponentName("com.lenovo.lps.service", "com.lenovo.lps.service.send.SingleSendService");
		// The service is registered and bound in-process, so the SDK finds the system send
		// service.
		shadowOf(context.getPackageManager()).addServiceIfNotPresent(component);
		SingleSendServiceStandIn service = new SingleSendServiceStandIn();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component, service);
		start(SEND);
		track("g", "s");
		drain(3);
		// A second drain of the same executor waits for work that the first drained tasks queued
		// on it.
		drain(3);

		// Two lines are sent: the start-up event and then the tracked one, tab-separated. Nothing
		// is left in the table.
		assertEquals(2, service.lines.size());
		assertTrue(service.lines.get(1), service.lines.get(1).contains("\tg\ts\tbanner\t"));
		assertEquals(0, rows("SELECT * FROM EVENT").size());
	}

	@Test
	public void aDomainDetectEventIsSaved() throws Exception {
		start("");
		tracker.trackDomainDetectEvent("localhost");
		// Polls the table every 50 ms for at most 20 s instead of draining the executors.
		for (long end = System.currentTimeMillis() + 20000; events("__DETECT__").isEmpty();) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		String detect = events("__DETECT__").get(0);
		assertTrue(detect, detect.startsWith("__DETECT__|Domain|localhost|0|{\"result\":\"127.0.0.1"));
	}

	@Test
	public void factoryTasksFlushSendCleanUpAndNotify() throws Exception {
		online(200);
		start(SEND);
		AnalysisStore store = openStore();
		ReportManager reporter = new ReportManager();
		reporter.setHandler(new EventSender());
		TaskFactory factory = new TaskFactory();
		factory.setStorage(store);
		factory.setReporter(reporter);

		track("galrovel", "show");
		drain(3);
		// The flush task writes the one cached event to the store.
		factory.createFlushTask().run();
		EventCache.getInstance().clearPending();
		assertEquals(1, events("galrovel").size());

		// The send task queues its work on executor 2, hence the drain before the check.
		factory.createEventSendTask().run();
		drain(2);
		assertEquals(0, events("galrovel").size());

		List<Event> stored = new ArrayList<Event>();
		for (int i = 0; i < ReaperConfig.getInstance().getMaxEventsPerSend(); i++) {
			stored.add(new Event("p", "k", "c", "a", "l", 0, "1", "ch", LogLevel.LV1, null));
		}
		store.getEventDao().insertInTx(stored);
		track("galrovel", "show");
		drain(3);
		factory.createCleanupTask().run();
		assertFalse(EventCache.getInstance().flush());

		// The message task posts a notification whose title is its first argument.
		factory.createMessageTask("news", "http://m.example").run();
		Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("news", shadowOf(shown).getContentTitle());
	}

	private File otherAppDb(String dir) {
		// Directory names hold fields split by "__". The test below installs only the package
		// named in the first directory.
		File file = new File(Environment.getExternalStorageDirectory(), "reaper/" + dir + "/lenovo_reaper.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		DaoMaster.createAllTables(db, false);
		// The file carries the current schema version.
		db.setVersion(DaoMaster.SCHEMA_VERSION);
		new DaoMaster(db).newSession().getEventDao().insertInTx(new Event("p", "k", "c", "a", "l", 0, "1", "ch", LogLevel.LV1, null),
				new Event("p", "k", "c", "a", "l", 0, "1", "ch", LogLevel.LV1, null));
		db.close();
		return file;
	}

	private static long count(File file, String table) {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, 0)) {
			return DatabaseUtils.queryNumEntries(db, table);
		}
	}

	private int posts() {
		int posts = 0;
		for (StandInServer.Request r : server.requests()) {
			// Both post paths count as posts.
			posts += r.path.equals("/reaper/server/post3") || r.path.equals("/reaper/server/report3") ? 1 : 0;
		}
		return posts;
	}

	@Test
	public void installedOtherAppsDataIsCopiedPostedAndDeleted() throws Exception {
		start("");
		// Goes online only after start, so start-up sends are not counted in posts().
		online(200);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File installed = otherAppDb("key1__com.other.app__ch1__Other");
		File missing = otherAppDb("key2__com.missing.app__ch2__Missing");
		PackageInfo app = new PackageInfo();
		app.packageName = "com.other.app";
		app.versionName = "2.0";
		app.versionCode = 2;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		shadowOf(context.getPackageManager()).installPackage(app);

		new DispatchOtherAppDataTask(context, true).run();

		assertEquals("t", server.await("/reaper/server/post3", 0).header("APPTOKEN"));
		// One post, with this app's token. Only the installed app's events are deleted; the other
		// file keeps its 2 events.
		assertEquals(1, posts());
		assertEquals(0, count(installed, "EVENT"));
		assertEquals(2, count(missing, "EVENT"));
		// One copy directory is left, and it is empty.
		File[] copies = new File(NetworkSettings.getInstance().getLocalFilePath()).listFiles();
		assertEquals(1, copies.length);
		assertEquals(0, copies[0].list().length);
	}

	private File oldFile(String name, boolean priorities) {
		File file = new File(context.getFilesDir(), name);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Old EVENTS table; only the db13-style file has a PRIORITY column. Its two rows get
		// priorities 0 and 1.
		db.execSQL("CREATE TABLE EVENTS (_id INTEGER PRIMARY KEY, APP_KEY TEXT, VERSION_CODE INTEGER, CHANNEL_ID TEXT, "
				+ "RECORD_APP_KEY INTEGER, TIMESTAMP INTEGER, SESSION_COUNT INTEGER, SESSION_ID TEXT, USER_ID TEXT, "
				+ "CATEGORY TEXT, ACTION TEXT, LABEL TEXT, VALUE REAL, PARAMS TEXT, NETWORK_TYPE INTEGER, "
				+ (priorities ? "PRIORITY INTEGER, " : "") + "EXTRA_INFO TEXT)");
		for (int i = 0; i < 2; i++) {
			ContentValues row = new ContentValues();
			row.put("CATEGORY", "c");
			row.put("PARAMS", "{\"n\":\"v\"}");
			if (priorities) {
				row.put("PRIORITY", i);
			}
			db.insert("EVENTS", null, row);
		}
		db.close();
		return file;
	}

	@Test
	public void oldFormatFilesAreReportedAndDeleted() throws Exception {
		start("");
		// Online only after start, so posts() counts only posts from the two old files.
		online(200);
		server.answer(null, "/reaper/server/report3", "");
		File db6 = oldFile("lenovo_reaper.db6", false);
		File db13 = oldFile("lenovo_reaper.db13", true);

		new OtherAppDataReporter(context).run();

		// Three posts cover both files, and both files are then deleted.
		assertEquals(3, posts());
		assertFalse(db6.exists());
		assertFalse(db13.exists());
	}

	private AnalysisStore openStore() {
		AnalysisStore store = new AnalysisStore(context);
		store.open();
		return store;
	}
}
