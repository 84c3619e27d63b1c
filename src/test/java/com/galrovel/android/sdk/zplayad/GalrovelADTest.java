package com.galrovel.android.sdk.zplayad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrovel.android.sdk.zplayad.ads.banner.BannerAD;
import com.galrovel.android.sdk.zplayad.ads.banner.BannerADListener;
import com.galrovel.android.sdk.zplayad.ads.intersititial.IntersititialAD;
import com.galrovel.android.sdk.zplayad.ads.splash.SplashAD;
import com.galrovel.android.sdk.zplayad.ads.splash.SplashADListener;
import com.galrovel.android.sdk.zplayad.ads.intersititial.IntersititialADListener;
import com.galrovel.android.sdk.zplayad.downloadbrowser.AdDialogs;
import com.galrovel.android.sdk.zplayad.downloadbrowser.AdSizeUtil;
import com.galrovel.android.sdk.zplayad.downloadbrowser.NetworkHelper;
import com.galrovel.android.sdk.zplayad.entity.ADSize;
import com.galrovel.android.sdk.zplayad.entity.AdEntity;
import com.galrovel.android.sdk.zplayad.util.prefs.Prefs;
import com.galrovel.android.sdk.zplayad.view.BrowserView;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.db.store.EventCache;
import com.lenovo.lps.reaper.sdk.report.BackoffSchedule;
import com.lenovo.lps.reaper.sdk.task.TaskHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StandInServer;

/** The zplayad SDK as an app calls it, with the stand-in as its ad, report and analytics servers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GalrovelADTest.LoadedWebView.class, GalrovelADTest.NoLocationTelephony.class })
public class GalrovelADTest {
	static final String INIT = "/ad/ssp/1.0/init", AD = "/ad/ssp/1.0/adRequest", REPORT = "/ad/ssp/1.0/report";
	// A URL carrying this clickFlag counts as an ad click; other URLs are consumed without a click
	// callback.
	static final String CLICK = "http://land.example/go?clickFlag=galrovel";

	/** Robolectric renders no page: whenever the test calls onPageFinished, the page is fully loaded. */
	@Implements(WebView.class)
	public static class LoadedWebView extends ShadowWebView {
		@Implementation
		protected int getProgress() {
			return 100;
		}
	}

	/** As Android 10 and later answer an app that holds no location permission, as this one. */
	@Implements(TelephonyManager.class)
	public static class NoLocationTelephony extends ShadowTelephonyManager {
		@Implementation
		protected CellLocation getCellLocation() {
			// The SDK must tolerate this exception while gathering device data.
			throw new SecurityException("Not allowed to access cell location");
		}
	}

	StandInServer server;
	Activity activity;
	final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start().https("service.gamma-ws.example", "tracker.gamma-ws.example");
		Application app = RuntimeEnvironment.getApplication();
		Bundle meta = new Bundle();
		meta.putString("lenovo:customReaperServer", server.baseUrl());
		meta.putString("lenovo.open.appid", "key-1");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		server.answer(null, "/reaper/server/config2", "{\"ConfigServerUrl\":\"" + server.baseUrl() + "\"}");
		server.answer(null, INIT, "{\"uuid\":\"u1\",\"initBackData\":\"ib\",\"bInterval\":5}");
		server.answerFile(null, AD, "galrovel/ad.json");
		server.answer(null, REPORT, "");
		server.answer(null, "/app.apk", "apk");
		server.answer(null, "/reaper/server/post3", "");
		// These singletons outlive a test, so backoff left by an earlier test is cleared.
		BackoffSchedule.getInstance().reset();
		AnalyticsTracker.getInstance().setAppToken("t");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Wi-Fi is the default; tests switch to mobile to reach the confirm dialogs.
		network(ConnectivityManager.TYPE_WIFI);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
		AnalyticsTracker.getInstance().initialize(app);
		drain();
	}

	@After
	public void tearDown() throws Exception {
		// Lets queued analytics work finish before the cache is cleared and the server closed.
		drain();
		EventCache.getInstance().clear();
		server.close();
	}

	void network(int type) {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the UI thread until done, for at most about 20 s (Robolectric's clock stands still). */
	static void until(BooleanSupplier done) throws InterruptedException {
		// 2000 rounds of 10 ms is about 20 s of wall time. Each round idles the main looper so
		// posted UI work runs.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 2000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static void drain() throws InterruptedException {
		// A marker task per executor. Once it runs, the work submitted before it has run, provided
		// the executor keeps submission order.
		for (int executor : new int[] { 3, 2 }) {
			CountDownLatch done = new CountDownLatch(1);
			TaskHandler.getInstance().submitTask(executor, done::countDown);
			until(() -> done.getCount() == 0);
		}
	}

	/** A listener that records each call, made on the UI thread, as "name[args]". */
	@SuppressWarnings("unchecked")
	<T> T record(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			// A method without parameters records its bare name. One whose single argument prints
			// as empty records "name[]".
			calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
			return null;
		});
	}

	/** The body of the first request to path that contains part, once it came. */
	String sent(String path, String part) throws InterruptedException {
		// A one-element array, because the lambda can only capture an effectively final holder.
		String[] body = new String[1];
		until(() -> {
			for (StandInServer.Request r : server.requests()) {
				if (r.path.equals(path) && r.bodyText().contains(part)) {
					body[0] = r.bodyText();
				}
			}
			return body[0] != null;
		});
		return body[0];
	}

	long count(String path) {
		return server.requests().stream().filter(r -> r.path.equals(path)).count();
	}

	/** The events that the analytics stored, as "category|action|label". */
	List<String> analytics() throws Exception {
		// Queued events are drained, then flushed to the database, before the table is read.
		drain();
		EventCache.getInstance().flush();
		List<String> rows = new ArrayList<String>();
		// Flag 0 is SQLiteDatabase.OPEN_READWRITE.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("lenovo_reaper.db").getPath(), null, 0);
				Cursor c = db.rawQuery("SELECT CATEGORY, ACTION, LABEL FROM EVENT", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
			}
		}
		return rows;
	}

	static Object field(Object owner, String name) {
		// Walks up the superclasses. It fails once a class directly under Object lacks the field.
		for (Class<?> c = owner.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (ReflectiveOperationException e) {
				if (c.getSuperclass() == Object.class) {
					throw new AssertionError(e);
				}
			}
		}
	}

	/** The ad's web view (field name), once it has loaded a creative. */
	static WebView loaded(Object ad, String name) throws InterruptedException {
		// Both the field and loaded data are awaited, since the web view is created before the
		// creative arrives.
		until(() -> field(ad, name) != null && shadowOf((WebView) field(ad, name)).getLastLoadDataWithBaseURL() != null);
		return (WebView) field(ad, name);
	}

	/** The page has fully loaded. */
	static WebView finished(WebView web) {
		// With LoadedWebView reporting progress 100, this call counts as a completed load.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		return web;
	}

	/** The first view of this type (with this text, if given) in the tree. */
	static <T extends View> T find(View v, Class<T> type, String text) {
		// A text filter only works with TextView types, because of the cast.
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return type.cast(v);
		}
		// Depth first, children in index order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static View shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is checked, and it must still be showing.
		assertTrue(dialog.isShowing());
		return dialog.getWindow().getDecorView();
	}

	void initialised() throws Exception {
		GalrovelAD.init(activity, "key-1", ok -> calls.add("init " + ok));
		until(() -> calls.contains("init true"));
	}

	/** An interstitial whose ad came, and its web view. */
	WebView interstitial(IntersititialAD[] ad) throws Exception {
		initialised();
		ad[0] = new IntersititialAD(activity, record(IntersititialADListener.class));
		until(() -> calls.contains("onIntersititialRequest[]"));
		return (WebView) field(field(ad[0], "delegate"), "webView");
	}

	/** The download went to the stand-in and its file went to the installer. */
	void installed() throws Exception {
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content://com.melvelix.ad.sdk.zplayad/app.apk", install.getDataString());
		// The download is stored under files/zplayad_download and handed to the installer through
		// a content URI.
		assertEquals("apk", new String(Files.readAllBytes(new File(activity.getFilesDir(), "zplayad_download/app.apk").toPath())));
	}

	@Test
	public void initSendsTheKeyStoresTheAnswerAndCallsBackOnTheUiThread() throws Exception {
		GalrovelAD.init(activity, "key-1", ok -> {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			calls.add("init " + ok);
		});
		until(() -> calls.contains("init true"));
		assertTrue(sent(INIT, "appKey=key-1").contains("packageName=com.melvelix.ad.sdk"));
		assertEquals("u1", Prefs.getString(activity, "uuid"));
		assertEquals("ib", Prefs.getString(activity, "initBackData"));
		assertEquals(5, Prefs.getInt(activity, "bInterval"));

		// A 500 answer makes init report false.
		server.answer(null, INIT, 500, new byte[0]);
		GalrovelAD.init(activity, "key-1", ok -> calls.add("init " + ok));
		until(() -> calls.contains("init false"));
	}

	@Test
	public void interstitialIsRequestedPreparedShownReportedAndRequestedAgainOnClose() throws Exception {
		IntersititialAD[] ad = new IntersititialAD[1];
		WebView web = interstitial(ad);
		String request = sent(AD, "appKey=key-1");
		// adType=3 marks the interstitial request.
		assertTrue(request, request.contains("uuid=u1") && request.contains("adType=3") && request.contains("initBackData=ib"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(CLICK));

		finished(web);
		assertEquals("onIntersititialPrepare[]", calls.get(calls.size() - 1));
		ad[0].showIntersititial();
		View dialog = shown();
		assertSame(web, find(dialog, WebView.class, null));
		assertEquals("onIntersititialShow[]", calls.get(calls.size() - 1));
		assertTrue(sent(REPORT, "eventType=0").contains("requestId=req-1&adId=ad-1"));
		assertTrue(server.requests().stream().allMatch(r -> r.https || !r.path.startsWith("/ad/ssp/")));
		assertTrue(analytics().contains("galrovel|show|Interstitial"));

		server.answer(null, AD, "{\"data\":\"\"}");
		// This click dismisses the interstitial and triggers a new request, which fails on the
		// empty answer.
		dialog.findViewById(140673).performClick();
		until(() -> calls.contains("onIntersititialRequestFailed[无广告]"));
		assertTrue(calls.contains("onIntersititialDismiss"));
		// One request for the first ad, one after the dismiss.
		assertEquals(2, count(AD));
	}

	@Test
	public void aClickIsReportedAndActsByItsType() throws Exception {
		WebView web = interstitial(new IntersititialAD[1]);
		AdEntity entity = (AdEntity) web.getTag();
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "http://land.example/next"));
		assertFalse(calls.contains("onIntersititialClick"));

		client.shouldOverrideUrlLoading(web, CLICK);
		assertTrue(calls.contains("onIntersititialClick"));
		sent(REPORT, "eventType=1");
		assertTrue(analytics().contains("galrovel|click|Interstitial"));
		// With the entity's default click type, a click opens its URL in a VIEW intent.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://land.example/page", view.getDataString());

		// Click type 2 opens the URL in the browser dialog instead.
		entity.setClickType(2);
		client.shouldOverrideUrlLoading(web, CLICK);
		assertEquals("http://land.example/page", shadowOf(find(shown(), WebView.class, null)).getLastLoadedUrl());

		// Click type 1 downloads the URL. It installs straight away on Wi-Fi and asks for
		// confirmation on mobile.
		entity.setClickType(1);
		entity.setUrl("http://dl.example/app.apk");
		client.shouldOverrideUrlLoading(web, CLICK);
		installed();
		network(ConnectivityManager.TYPE_MOBILE);
		client.shouldOverrideUrlLoading(web, CLICK);
		assertNotNull(find(shown(), TextView.class, "确认"));
		// One report per CLICK URL handled: four clicks, and the ad was never shown.
		until(() -> count(REPORT) == 4);
	}

	@Test
	public void theBrowserDialogOpensTheUrlAndDownloadsApksOnWifiOrAsksFirst() throws Exception {
		initialised();
		AdEntity entity = new AdEntity();
		entity.setUrl("http://land.example/page");
		entity.setAdId("ad-1");
		AdDialogs.showBrowserDialog(activity, entity, null);
		WebView first = find(shown(), WebView.class, null), web = first;
		assertEquals("http://land.example/page", shadowOf(web).getLastLoadedUrl());
		// Downloads that are not apks are ignored. An apk URL with a query string still installs,
		// and the dialog closes.
		shadowOf(web).getDownloadListener().onDownloadStart("http://land.example/file.zip", "", "", "", 1);
		assertNull(shadowOf(activity).peekNextStartedActivity());
		shadowOf(web).getDownloadListener().onDownloadStart("http://dl.example/app.apk?from=ad", "", "", "", 1);
		installed();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		network(ConnectivityManager.TYPE_MOBILE);
		AdDialogs.showBrowserDialog(activity, entity, null);
		web = find(shown(), WebView.class, null);
		shadowOf(web).getDownloadListener().onDownloadStart("http://dl.example/app.apk", "", "", "", 1);
		// Cancelling on mobile skips the download, so /app.apk is fetched only once.
		find(shown(), TextView.class, "取消").performClick();
		// 50% progress gives a bar half the screen width.
		shadowOf(first).getWebChromeClient().onProgressChanged(first, 50);
		View bar = ((ViewGroup) ((ViewGroup) find(first.getRootView(), BrowserView.class, null).getParent()).getChildAt(1)).getChildAt(0);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, bar.getLayoutParams().width);
		// The entity has no request id, so that field is sent empty.
		assertTrue(sent(REPORT, "eventType=6").contains("uuid=u1&requestId=&adId=ad-1"));
		assertEquals(1, count("/app.apk"));
	}

	@Test
	public void sizesFitTheScreenKeepingTheirRatioAndTheNetworkStateIsTold() {
		// A 600x300 ad in a 300x1000 box is limited by width, giving 300x150. In 1000x100 it is
		// limited by height, giving 200x100. A 200x100 ad in 300x300 is never enlarged.
		ADSize size = AdSizeUtil.fitSize(600, 300, 300, 1000);
		assertEquals("300x150", size.getWidth() + "x" + size.getHeight());
		size = AdSizeUtil.fitSize(600, 300, 1000, 100);
		assertEquals("200x100", size.getWidth() + "x" + size.getHeight());
		size = AdSizeUtil.fitSize(200, 100, 300, 300);
		assertEquals("200x100", size.getWidth() + "x" + size.getHeight());
		// 0 stands for Wi-Fi and 1 for mobile.
		assertEquals(0, NetworkHelper.getNetworkState(activity));
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(1, NetworkHelper.getNetworkState(activity));
	}

	@Test
	public void bannerShowsRotatesHoldsWhilePausedAndIsDestroyed() throws Exception {
		initialised();
		FrameLayout container = new FrameLayout(activity);
		activity.setContentView(container);
		BannerAD banner = new BannerAD(activity, container, new ADSize(320, 50), record(BannerADListener.class));
		assertTrue(sent(AD, "adType=1").contains("adWidth=320&adHeight=50"));
		WebView first = finished(loaded(banner, "nextWebView"));
		assertSame(first, find(container, WebView.class, null));
		// Index 0 holds "init true".
		assertEquals("[onBannerRequest[], onBannerShow[展示成功]]", calls.subList(1, 3).toString());
		assertTrue(sent(REPORT, "eventType=0").contains("requestId=req-1&adId=ad-1"));
		assertTrue(analytics().contains("galrovel|show|banner"));

		shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, CLICK);
		assertTrue(calls.contains("onBannerClick"));
		sent(REPORT, "eventType=1");
		assertEquals("http://land.example/page", shadowOf(activity).getNextStartedActivity().getDataString());

		String ad = new String(Files.readAllBytes(new File("stubs/server/data/galrovel/ad.json").toPath()), "UTF-8");
		// A 640x60 creative in a 320x50 slot halves to 320x30.
		server.answer(null, AD, ad.replace("\"adWidth\":300,\"adHeight\":250", "\"adWidth\":640,\"adHeight\":60"));
		// Five seconds, matching the bInterval of 5 that init stored, brings the next banner
		// request.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		WebView second = finished(loaded(banner, "nextWebView"));
		assertEquals("320x30", second.getLayoutParams().width + "x" + second.getLayoutParams().height);
		// The second page is shown only after this extra second.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(2, Collections.frequency(calls, "onBannerShow[展示成功]"));
		assertSame(second, find(container, WebView.class, null));

		banner.pause();
		server.answer(null, AD, "{\"data\":\"\"}");
		// While paused, ten seconds bring no new ad, so the second page stays.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertSame(second, field(banner, "nextWebView"));
		banner.resume();
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		// The reports are two shows and one click.
		until(() -> calls.contains("onBannerRequestFailed[无广告]") && count(REPORT) == 3);
		banner.destory();
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void aPageThatFailsToLoadFailsTheAdAndIsNotShown() throws Exception {
		List<WebView> pages = new ArrayList<WebView>(Arrays.asList(interstitial(new IntersititialAD[1])));
		FrameLayout container = new FrameLayout(activity);
		pages.add(loaded(new BannerAD(activity, container, new ADSize(320, 50), record(BannerADListener.class)), "nextWebView"));
		pages.add(loaded(new SplashAD(activity, container, 480, 800, record(SplashADListener.class)), "webView"));
		calls.clear();
		for (WebView page : pages) {
			// An error between start and finish fails the ad, even though progress reads 100.
			shadowOf(page).getWebViewClient().onPageStarted(page, null, null);
			shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "", "");
			finished(page);
		}
		// Fifty seconds covers any pending timers before the callbacks are compared.
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.SECONDS);
		assertEquals("[onIntersititialShowFailed[页面加载失败], onBannerShowFailed[页面加载失败], onSplashFailed[开屏加载失败]]",
				calls.toString());
		assertNull(find(container, WebView.class, null));
	}

	@Test
	public void splashInitsShowsCountsDownAndClosesOrIsSkippedOrFails() throws Exception {
		// The splash sends init itself, without initialised().
		SplashAD splash = new SplashAD(activity, new FrameLayout(activity), 480, 800, record(SplashADListener.class));
		sent(INIT, "appKey=key-1");
		assertTrue(sent(AD, "adType=2").contains("adWidth=480&adHeight=800"));
		finished(loaded(splash, "webView"));
		assertEquals("onSplashShow", calls.get(0));
		until(() -> calls.contains("onSplashClose"));
		// The countdown closes the splash while it still reads 1.
		assertEquals("1", ((TextView) field(splash, "countdownView")).getText().toString());
		assertTrue(sent(REPORT, "eventType=0").contains("requestId=req-1&adId=ad-1"));
		assertTrue(analytics().contains("acme|show|Initial"));

		calls.clear();
		FrameLayout container = new FrameLayout(activity);
		splash = new SplashAD(activity, container, 480, 800, record(SplashADListener.class));
		// A paused splash shows but never counts down to close; only skip closes it.
		splash.pause();
		finished(loaded(splash, "webView"));
		// Wall time plus an idle, to show that no close slips in while paused.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[onSplashShow]", calls.toString());
		find(container, TextView.class, "跳过").performClick();
		assertEquals("[onSplashShow, onSplashClose]", calls.toString());

		calls.clear();
		splash = new SplashAD(activity, new FrameLayout(activity), 480, 800, record(SplashADListener.class));
		WebView web = loaded(splash, "webView");
		// Started but never finished: three seconds later the splash fails on timeout.
		shadowOf(web).getWebViewClient().onPageStarted(web, null, null);
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals("[onSplashFailed[开屏加载超时]]", calls.toString());
		// Show reports come from the first two splashes only.
		until(() -> count(REPORT) == 2);
	}
}
