package com.melvelix.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galrovel.android.sdk.zplayad.GalrovelADTest;
import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;
import com.lenovo.lps.reaper.sdk.db.store.EventCache;
import com.lenovo.lps.reaper.sdk.report.BackoffSchedule;
import com.lenovo.lps.reaper.sdk.task.TaskHandler;
import com.melvelix.ad.sdk.listener.BannerListener;
import com.melvelix.ad.sdk.listener.InterstitialListener;
import com.melvelix.ad.sdk.listener.RecommendListener;
import com.melvelix.ad.sdk.listener.SplashListener;
import com.ralnevio.ads.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/** The LeAD wrapper as an app calls it, with the stand-in as merge config, chance, galrovel and analytics server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalrovelADTest.LoadedWebView.class)
public class MelvelixADTest {
	/**
	 * GALROVEL routes both banner and interstitial to galrovel.
	 */
	static final String MERGE = "/merge/config", GALROVEL = "{\"errcode\":\"0\",\"banner\":\"galrovel\",\"interstitial\":\"galrovel\"}";
	StandInServer server;
	Bundle meta = new Bundle();
	Activity activity;
	final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Requests to both https hosts are answered by this server.
		server = StandInServer.start().https("service.gamma-ws.example", "tracker.gamma-ws.example");
		Application app = RuntimeEnvironment.getApplication();
		meta.putString("lenovo:customReaperServer", server.baseUrl());
		meta.putString("lenovo.open.appid", "key-1");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		server.answer(null, "/reaper/server/config2", "{\"ConfigServerUrl\":\"" + server.baseUrl() + "\"}");
		server.answer(null, "/reaper/server/post3", "");
		server.answer(null, "/ad/ssp/1.0/init", "{\"uuid\":\"u1\",\"initBackData\":\"ib\",\"bInterval\":5}");
		server.answerFile(null, "/ad/ssp/1.0/adRequest", "galrovel/ad.json");
		server.answer(null, "/ad/ssp/1.0/report", "");
		server.answerFile(null, "/core/url", "ralnevio/ad.json").answer(null, "/core/counter", "{}");
		server.answerFile(null, MERGE, "melvelix/merge.json");
		// Singleton back-off from earlier tests could otherwise delay sends.
		BackoffSchedule.getInstance().reset();
		// Static flag; cleared so init runs again in every test.
		MelvelixAD.sInit = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
		// The analytics settings live as long as the process: start from the defaults, which load from the stand-in.
		Method apply = NetworkSettings.class.getDeclaredMethod("apply", JSONObject.class);
		apply.setAccessible(true);
		// As in AnalyticsTrackerTest.resetSettings: the empty object brings back every default.
		apply.invoke(NetworkSettings.getInstance(), new JSONObject());
	}

	@After
	public void tearDown() throws Exception {
		// Executor 3 before 2, as in AnalyticsTrackerTest.tearDown.
		for (int executor : new int[] { 3, 2 }) {
			CountDownLatch done = new CountDownLatch(1);
			TaskHandler.getInstance().submitTask(executor, done::countDown);
			until(() -> done.getCount() == 0);
		}
		// Cached events would otherwise carry into the next test.
		EventCache.getInstance().clear();
		server.close();
	}

	/** Runs the UI thread until done, for at most about 20 s. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// 2000 rounds of 10 ms sleep plus a looper idle each.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 2000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	SharedPreferences merge() {
		return activity.getSharedPreferences("merge", Context.MODE_PRIVATE);
	}

	/** MelvelixAD.init with this merge config answer (null: the one given), once the answer is stored. */
	void init(String answer) throws Exception {
		if (answer != null) {
			server.answer(null, MERGE, answer);
		}
		// Cleared first, so the wait below sees this init's answer, not one stored earlier.
		merge().edit().clear().commit();
		MelvelixAD.init(activity);
		until(() -> merge().contains("errcode"));
	}

	@SuppressWarnings("unchecked")
	<T> T record(Class<T> type) {
		// Records each listener call as its name plus arguments, e.g. "onBannerShowSuccess[...]".
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : Arrays.toString(args))));
	}

	void heard(String... expected) throws InterruptedException {
		// Waits for at least as many calls, then wants exactly these. Extra calls fail the check.
		until(() -> calls.size() >= expected.length);
		assertEquals(Arrays.asList(expected), calls);
		calls.clear();
	}

	static Object field(Object owner, String name) {
		// Walks up the superclasses. A field found nowhere ends in a NullPointerException once
		// getSuperclass returns null.
		for (Class<?> c = owner.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The galrovel ad's web view (field name) once its creative is loaded, with the page finished. */
	static void finished(Object ad, String name) throws InterruptedException {
		until(() -> field(ad, name) != null && shadowOf((WebView) field(ad, name)).getLastLoadDataWithBaseURL() != null);
		WebView web = (WebView) field(ad, name);
		// onPageFinished is called by hand to drive the ad past page load.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
	}

	/** The n-th request to path (from 1), once it came. */
	StandInServer.Request sent(String path, int n) throws InterruptedException {
		until(() -> server.requests().stream().filter(r -> r.path.equals(path)).count() >= n);
		// n counts from 1, hence skip(n - 1).
		return server.requests().stream().filter(r -> r.path.equals(path)).skip(n - 1).findFirst().get();
	}

	String galrovelSize(int n) throws Exception {
		// Keeps only the size pair. An unmatched body comes back whole, so a failing assertion
		// shows it.
		return sent("/ad/ssp/1.0/adRequest", n).bodyText().replaceAll(".*(adWidth=\\d+&adHeight=\\d+).*", "$1");
	}

	@Test
	public void initStartsTheAnalyticsAndFetchesTheMergeConfigOnlyWithAnOpenAppId() throws Exception {
		assertEquals("1.3.0 -- 5.3.5 -- 2.1", MelvelixAD.getVersion());
		init("{\"errcode\":\"0\",\"banner\":\"chance\",\"interstitial\":\"galrovel\"}");
		assertTrue(MelvelixAD.sInit);
		// The open app id comes from the metadata.
		assertEquals("openAppId=key-1&adType=interstitial", sent(MERGE, 1).query);
		assertEquals("chance|galrovel|0", merge().getString("banner", "") + "|" + merge().getString("interstitial", "") + "|"
				+ merge().getString("errcode", ""));
		sent("/reaper/server/config2", 1);

		MelvelixAD.sInit = false;
		// Without an open app id, init sets no flag and sends no second merge request.
		meta.remove("lenovo.open.appid");
		MelvelixAD.init(activity);
		assertFalse(MelvelixAD.sInit);
		assertEquals(1, server.requests().stream().filter(r -> r.path.equals(MERGE)).count());
	}

	@Test
	public void chanceBannerShowsInTheContainerAndIsDestroyedAndAFailedConfigForcesChance() throws Exception {
		init(null);
		FrameLayout container = new FrameLayout(activity);
		Banner banner = new Banner(activity, container, "p1", BannerSize.BANNER_SIZE_320_50_DIP, record(BannerListener.class));
		AdView view = (AdView) container.getChildAt(0);
		heard("onBannerRequestSuccess", "onBannerShowSuccess[Chance的 Banner广告展示成功]");
		assertTrue(view.getChildAt(0) instanceof WebView);
		banner.DestroyBanner();
		assertEquals(0, view.getChildCount());

		// A failed merge request is stored as errcode -1, and banners then use chance even with no
		// size or listener.
		server.answer(null, MERGE, 500, new byte[0]);
		init(null);
		assertEquals("-1", merge().getString("errcode", ""));
		container = new FrameLayout(activity);
		new Banner(activity, container, "p1", null, null);
		assertTrue(container.getChildAt(0) instanceof AdView);
	}

	@Test
	public void galrovelBannerKeepsAKnownSizeFallsBackOtherwisePausesResumesAndIsDestroyed() throws Exception {
		init(GALROVEL);
		FrameLayout container = new FrameLayout(activity);
		Banner banner = new Banner(activity, container, "p1", BannerSize.BANNER_SIZE_468_60_DIP, record(BannerListener.class));
		assertEquals("adWidth=468&adHeight=60", galrovelSize(1));
		finished(banner.banner, "nextWebView");
		heard("onBannerRequestSuccess", "onBannerShowSuccess[展示成功]");
		banner.PauseBanner();
		assertEquals(true, field(banner.banner, "paused"));
		banner.ResumeBanner();
		assertEquals(false, field(banner.banner, "paused"));
		banner.DestroyBanner();
		assertEquals(0, container.getChildCount());

		new Banner(activity, new FrameLayout(activity), "p1", new BannerSize(300, 250, 1), null);
		// An unknown size is sent as 728x90.
		assertEquals("adWidth=728&adHeight=90", galrovelSize(2));
	}

	@Test
	public void bannerXmlLoadsTheChanceBannerAfterInitAndFinishesTheActivityBefore() throws Exception {
		// Before init, BannerXML finishes its activity, so the second part needs a fresh one.
		new BannerXML(activity, Robolectric.buildAttributeSet().build());
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(Activity.class).setup().get();
		init(null);
		BannerXML xml = new BannerXML(activity, Robolectric.buildAttributeSet().build());
		until(() -> xml.getChildCount() == 1);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void chanceInterstitialIsShownOnReceiveAndTellsShowDismissAndFailure() throws Exception {
		init(null);
		new Interstitial(activity, record(InterstitialListener.class));
		heard("onInterstitialShowSuccess[]");
		ShadowDialog.getLatestDialog().dismiss();
		heard("onInterstitialDismiss");

		// With /core/url failing, the request fails. The second request still carries the
		// placement id.
		server.answer(null, "/core/url", 404, new byte[0]);
		new Interstitial(activity, "place-9", record(InterstitialListener.class));
		until(() -> !calls.isEmpty());
		assertTrue(calls.toString(), calls.get(0).startsWith("onInterstitialRequestFailed["));
		assertTrue(sent("/core/url", 2).query.contains("placementid=place-9"));
	}

	@Test
	public void galrovelInterstitialIsShownAfterItsInit() throws Exception {
		init(GALROVEL);
		Interstitial ad = new Interstitial(activity, record(InterstitialListener.class));
		// The field is set only after the galrovel init answers.
		until(() -> ad.intersititial != null);
		finished(field(ad.intersititial, "delegate"), "webView");
		heard("onInterstitialShowSuccess[]");
		assertTrue(sent("/ad/ssp/1.0/init", 1).bodyText().contains("appKey=key-1"));
		ShadowDialog.getLatestDialog().dismiss();
		heard("onInterstitialDismiss");
	}

	@Test
	public void chanceSplashShowsClosesAndJumpsOrFailsOnce() throws Exception {
		ChanceSplash splash = new ChanceSplash(activity, "splash-1", record(SplashListener.class)) {
			@Override
			protected void jump() {
				calls.add("jump");
			}
		};
		splash.startChanceSpalsh();
		heard("OnSplashShowSuccess");
		assertTrue(sent("/core/url", 1).query.contains("placementid=splash-1"));
		// Moves the main looper's clock 5 s ahead, enough for the splash to close and jump.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		heard("OnSplashClose", "jump");

		server.answer(null, "/core/url", 404, new byte[0]);
		splash.startChanceSpalsh();
		// A failure is reported once and still jumps.
		until(() -> calls.size() == 2);
		assertTrue(calls.get(0).startsWith("OnSplashShowFailed["));
		assertEquals("jump", calls.get(1));
	}

	@Test
	public void recommendLoadsItsMoreGamesViewAfterInitAndNativeShowsOneWithoutAView() throws Exception {
		server.answerFile(null, "/core/url", "ralnevio/moregame.json");
		init(null);
		RecommendAd view = new RecommendAd(activity);
		ViewGroup content = activity.findViewById(android.R.id.content);
		content.addView(view);
		new Recommend(activity, view, "rec-1", record(RecommendListener.class)).showRecommend();
		heard("onRecommendRequestSuccess", "onRecommendShowSuccess");
		assertTrue(sent("/core/url", 1).query.contains("placementid=rec-1"));
		assertEquals(3, view.getChildCount());
		// The third child closes the view and removes it from its parent.
		view.getChildAt(2).performClick();
		heard("onRecommendDismiss");
		assertNull(view.getParent());

		new NativeRecommend(activity, "nat-1").showNative();
		// showNative adds its own RecommendAd as the last child of the content view.
		RecommendAd shown = (RecommendAd) content.getChildAt(content.getChildCount() - 1);
		until(() -> shown.getChildCount() == 3);
		assertTrue(sent("/core/url", 2).query.contains("placementid=nat-1"));
		shown.getChildAt(2).performClick();
		assertNull(shown.getParent());
	}
}
