package com.fenvezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvezo.sdk.core.JsInterface;
import com.fenvezo.sdk.core.LPJsInterface;
import com.fenvezo.sdk.core.LandingPageActivity;
import com.fenvezo.sdk.util.AdRequestHelper;
import com.fenvezo.sdk.util.HttpUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StandInServer;

/** The fenvezo ads as an app uses them, through AdView, against the stand-in ad servers. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	/**
	 * The hosts of the two ad servers; native ads are requested from the second one.
	 */
	static final String NETWORK = "api.adnetwork.example", NATIVE = "api.adserver.example";

	StandInServer server;
	Activity activity;
	WebView banner;
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	final AdListener listener = new AdListener() {
		public void onAdReady() { events.add("ready"); }
		// Once a banner is set, the show event carries the URL the banner last loaded.
		public void onAdShow() { events.add(banner == null ? "show" : "show " + shadowOf(banner).getLastLoadedUrl()); }
		public void onAdClick() { events.add("click"); }
		public void onAdFailed(String reason) { events.add("failed " + reason); }
		public void onDismiss() { events.add("dismiss"); }
		public void onEvent(String json) { events.add("event " + json); }
	};

	static String ads(int act) {
		// Written with single quotes that become double quotes at the end; act becomes the ad's
		// Interaction_type.
		return ("{'Ads':[{'Native_material':{'Id':'7','Title':'t','Description1':'d','Image_url':'http://img.example/a.png',"
				+ "'Click_url':'http://lp.example/click','Interaction_type':" + act + ",'Type':1,'Image_size':{'Width':60,'Height':40},"
				+ "'Impression_log_url':['http://trk.example/imp'],'AppDownload':['http://trk.example/dl']}}]}").replace('\'', '"');
	}

	@Before
	public void setUp() throws Exception {
		// Both hosts answer over HTTPS, and adRequests counts only HTTPS requests.
		server = StandInServer.start().https(NETWORK, NATIVE);
		// A real PNG, so the ad image can be decoded.
		server.answer("img.example", "/a.png", 200, Files.readAllBytes(Paths.get("src/main/resources/lp_close_btn.png")));
		// A null host matches a request to any host.
		server.answer(null, "/imp", "");
		server.answer(null, "/dl", "");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/** Runs the main looper (its clock 100 ms a turn) until an event starting with {@code prefix} came. */
	String await(String prefix) throws Exception {
		// 400 turns give up to 40 s of looper time and about 20 s of wall time.
		for (int i = 0; i < 400; i++) {
			synchronized (events) {
				for (String e : events) {
					if (e.startsWith(prefix)) {
						return e;
					}
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Gives background threads time to progress between turns.
			Thread.sleep(50);
		}
		fail("no " + prefix + " in " + events);
		return null;
	}

	List<JSONObject> adRequests(String host, int count) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < 400 && found.size() < count; i++) {
			// Recounted each turn from every request seen so far.
			found.clear();
			shadowOf(Looper.getMainLooper()).idle();
			for (StandInServer.Request r : server.requests()) {
				if (host.equals(r.host) && r.path.equals("/v1/json") && r.https) {
					found.add(new JSONObject(r.bodyText()));
				}
			}
			Thread.sleep(50);
		}
		// At least count, because start-up may send more requests than that.
		assertTrue("requests to " + host + ": " + found.size(), found.size() >= count);
		return found;
	}

	Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	void assertLandingPage(Intent intent, String url) {
		assertEquals(LandingPageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
	}

	@Test
	public void bannerShowsEachAdAndTheNextAfter30Seconds() throws Exception {
		// The first ad's HTML holds 'one\</a>'. In the javascript: URL the backslash appears
		// doubled, as the assertion below expects.
		server.answer(NETWORK, "/v1/json", "{\"Ads\":[{\"Html_snippet\":\"<a href='http://lp.example/1'>one\\\\</a>\"},{\"Html_snippet\":\"<b>two</b>\"}]}");
		AdView adView = new AdView(activity, AdSize.Banner, "slot-5", listener);
		banner = (WebView) adView.getChildAt(0);

		// Banner slots are sent as type 5.
		JSONObject slot = adRequests(NETWORK, 1).get(0).getJSONArray("adslots").getJSONObject(0);
		assertEquals("slot-5", slot.getString("id"));
		assertEquals(5, slot.getInt("type"));
		assertTrue(await("show").startsWith("show javascript:refreshIframe(\"<a href='http://lp.example/1'>one\\\\</a>\")"));
		// So far, ready and the first show.
		assertEquals(2, events.size());
		// Nothing new after 29 s; the next show comes at 30 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(2, events.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, events.size());
		// the start-up's two requests may interleave their ads in the queue, so the next one is either
		assertTrue(events.toString(), events.get(2).startsWith("show javascript:refreshIframe("));
		assertEquals("ready", events.get(0));
	}

	@Test
	public void bannerClickOpensTheLandingPageAndABadActionFails() throws Exception {
		AdView adView = new AdView(activity, AdSize.Banner, "slot-5", listener);
		// The banner's JavaScript bridge, registered as JesgooSDK.
		JsInterface js = (JsInterface) shadowOf((WebView) adView.getChildAt(0)).getJavascriptInterface("JesgooSDK");

		js.doAction("{\"url\":\"http://lp.example/1\",\"extra\":\"{}\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.contains("click"));
		assertLandingPage(nextStarted(), "http://lp.example/1");

		// An action without url fails with "bad url" and opens nothing.
		js.doAction("{\"extra\":\"{}\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("failed {\"msg\":\"bad url\",\"url\":\"\"}", await("failed"));
		assertNull(nextStarted());
	}

	@Test
	public void interstitialShowsOnTheWindowClicksAndClosesThenLoadsAgain() throws Exception {
		new Instrumentation().setInTouchMode(true); // as on a device, from the window's start
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		server.answer(NETWORK, "/v1/json", ads(1));
		// Taken before the view exists, so the interstitial's own refresh thread can be told
		// apart.
		Set<Thread> refresh = refreshThreads();
		AdView adView = new AdView(activity, AdSize.Interstitial, "slot-2", listener);
		await("ready");
		Set<Thread> others = refresh;
		refresh = refreshThreads();
		refresh.removeAll(others);
		// Exactly one refresh thread is started for the interstitial.
		assertEquals(1, refresh.size());

		assertTrue(adView.show());
		ViewGroup overlay = adView.interstitialAdView;
		assertEquals(activity.getWindow().getDecorView(), overlay.getParent());
		// The overlay holds the ad and, at index 1, the view that closes it.
		assertEquals(2, overlay.getChildCount());
		assertTrue(events.contains("show"));
		assertNotNull(server.await("/imp", 10000));

		overlay.findViewById(9999998).performClick();
		assertTrue(events.contains("click"));
		assertLandingPage(nextStarted(), "http://lp.example/click");

		// A close loads the next ad, so one more request than before is expected.
		int loads = adRequests(NETWORK, 1).size();
		events.clear();
		overlay.getChildAt(1).performClick();
		assertEquals("dismiss", await("dismiss"));
		assertNull(overlay.getParent());
		adRequests(NETWORK, loads + 1);
		await("ready");

		assertTrue(adView.show());
		// Back, pressed down then up, closes the overlay and is consumed, so the activity keeps
		// running.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(overlay.getParent());
		assertEquals(2, Collections.frequency(events, "dismiss"));
		assertFalse(activity.isFinishing());

		// once the activity is gone, the refresh thread ends when it next wakes
		controller.pause().stop().destroy();
		Thread thread = refresh.iterator().next();
		// Interrupted so that it wakes now instead of at its next refresh.
		thread.interrupt();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	/**
	 * Threads that have a RefreshLoop frame anywhere in their stack.
	 */
	static Set<Thread> refreshThreads() {
		Set<Thread> found = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().equals("com.fenvezo.sdk.core.RefreshLoop")) {
					found.add(e.getKey());
				}
			}
		}
		return found;
	}

	@Test
	public void fullScreenSplashShowsForSixSecondsAndAClickAsksToFinish() throws Exception {
		server.answer(NETWORK, "/v1/json", ads(1));
		AdView adView = new AdView(activity, AdSize.InitialAdFull, "slot-4", listener);
		// The app puts the full splash into its own content.
		activity.setContentView(adView);
		// Splash slots are sent as type 4.
		assertEquals(4, adRequests(NETWORK, 1).get(0).getJSONArray("adslots").getJSONObject(0).getInt("type"));

		await("show");
		// ready must come before show.
		assertTrue(events.indexOf("ready") < events.indexOf("show"));
		assertNotNull(server.await("/imp", 10000));
		adView.getChildAt(0).performClick();
		assertTrue(events.contains("click"));
		// A click on the full splash asks the app to finish.
		assertTrue(events.contains("event {\"needFinish\":true}"));
		assertLandingPage(nextStarted(), "http://lp.example/click");

		// Six seconds after showing, the splash dismisses itself and leaves its parent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(events.contains("dismiss"));
		assertNull(adView.getParent());
	}

	@Test
	public void halfScreenSplashShowsBelowTheAppAndDismisses() throws Exception {
		server.answer(NETWORK, "/v1/json", ads(1));
		new AdView(activity, AdSize.InitialAd, "slot-4", listener);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The half splash is the last child added to the window's decor view.
		View splash = decor.getChildAt(decor.getChildCount() - 1);

		await("show");
		assertTrue(events.contains("ready"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(events.contains("dismiss"));
		assertNull(splash.getParent());
	}

	@Test
	public void splashWithoutAnAdFails() throws Exception {
		new AdView(activity, AdSize.InitialAdFull, "slot-4", listener);
		// With no answer set, the failure reason is null.
		assertEquals("failed null", await("failed"));
		assertFalse(events.contains("show"));

		// an empty ad list fails too, and the white full-screen view goes
		events.clear();
		server.answer(NETWORK, "/v1/json", "{\"Ads\":[]}");
		AdView adView = new AdView(activity, AdSize.InitialAdFull, "slot-4", listener);
		activity.setContentView(adView);
		await("dismiss");
		// Exactly these two events, in this order.
		assertEquals("[failed {\"reason\":1}, dismiss]", events.toString());
		assertNull(adView.getParent());
	}

	@Test
	public void nativeAdsListTheirFieldsReportImpressionsAndDownloadOnClick() throws Exception {
		server.answer(NATIVE, "/v1/json", ads(2));
		AdView adView = new AdView(activity, AdSize.NativeAd, "slot-9", listener);

		// substring(6) drops the "event " prefix.
		JSONObject ad = new JSONObject(await("event").substring(6)).getJSONArray("nativeAds").getJSONObject(0);
		// ids are list positions given as strings, not the server's "7".
		assertEquals("0", ad.getString("id"));
		assertEquals("t", ad.getString("title"));
		assertEquals("http://img.example/a.png", ad.getString("imgurl"));
		assertEquals(2, ad.getInt("interaction_type"));
		// h comes from the ad's Image_size Height, 40.
		assertEquals(40, ad.getInt("h"));
		// Native slots are sent with need_render 0.
		assertEquals(0, adRequests(NATIVE, 1).get(0).getJSONArray("adslots").getJSONObject(0).getInt("need_render"));

		adView.setAdImpression("0");
		assertNotNull(server.await("/imp", 10000));
		// With Interaction_type 2, a click downloads Click_url through DownloadManager and reports
		// to AppDownload.
		adView.setNativeAdClick("0");
		DownloadManager dm = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
		assertEquals("http://lp.example/click", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
		assertNotNull(server.await("/dl", 10000));
	}

	@Test
	public void landingPageFollowsItsHistoryDialsAndClosesOnBack() throws Exception {
		AdView adView = new AdView(activity, AdSize.NativeAd, "slot-9", listener);
		HttpUtils.handleClick(activity, adView, new JSONObject().put("url", "http://lp.example/a"));
		LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class, nextStarted()).setup().get();
		ViewGroup view = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup bar = (ViewGroup) view.getChildAt(0);
		// Child 0 is the bar with back and forward; child 2 is the web view.
		WebView web = (WebView) view.getChildAt(2);
		ShadowWebView shadow = shadowOf(web);
		WebViewClient client = shadow.getWebViewClient();
		assertEquals("http://lp.example/a", shadow.getLastLoadedUrl());

		// History entries are pushed by hand so that back and forward have somewhere to go.
		shadow.pushEntryToHistory("http://lp.example/a");
		assertTrue(client.shouldOverrideUrlLoading(web, "http://lp.example/b"));
		assertEquals("http://lp.example/b", shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory("http://lp.example/b");
		client.doUpdateVisitedHistory(web, "http://lp.example/b", false);
		// Back is enabled and forward is disabled.
		assertTrue(bar.getChildAt(0).isEnabled());
		assertFalse(bar.getChildAt(1).isEnabled());
		bar.getChildAt(0).performClick();
		assertEquals("http://lp.example/a", web.getUrl());
		client.doUpdateVisitedHistory(web, "http://lp.example/a", false);
		assertFalse(bar.getChildAt(0).isEnabled());
		bar.getChildAt(1).performClick();
		assertEquals("http://lp.example/b", web.getUrl());

		// tel: starts a VIEW activity instead of loading.
		client.shouldOverrideUrlLoading(web, "tel:123");
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:123", dial.getDataString());
		shadowOf(activity.getApplication()).checkActivities(true); // as on a device with no app for a scheme
		// With no app for sms:, the URL is still taken and not loaded.
		assertTrue(client.shouldOverrideUrlLoading(web, "sms:123"));
		shadowOf(activity.getApplication()).checkActivities(false);
		((LPJsInterface) shadow.getJavascriptInterface("JesgooSDK")).doAction("{\"url\":\"http://lp.example/c\"}");
		shadowOf(Looper.getMainLooper()).idle();
		// A link sent through the landing page's own bridge opens a new landing page.
		assertLandingPage(shadowOf(page).getNextStartedActivity(), "http://lp.example/c");

		// Back on the page view finishes the page and reports lpClose to the app.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(events.contains("event {\"lpClose\":true}"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void requestWithoutPhoneStateKeepsItsSlotsAndSendsTheCarrier() throws Exception {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
		// The operator code that the request must carry as cellular_operator.
		shadowOf(phone).setSimOperator("46000");
		shadowOf(phone).setReadPhoneStatePermission(false);
		new AdView(activity, AdSize.NativeAd, "slot-9", listener);
		JSONObject request = adRequests(NATIVE, 1).get(0);
		assertEquals(1, request.getJSONObject("device").getJSONArray("ids").length()); // the MAC, no device id
		assertEquals("46000", request.getJSONObject("network").getString("cellular_operator"));
		assertEquals("slot-9", request.getJSONArray("adslots").getJSONObject(0).getString("id"));
	}

	@Test
	public void settingsChangeTheNextRequest() throws Exception {
		// Settings made before the view is created apply to its request.
		AdRequestHelper.setAppId(activity, "app-7");
		AdRequestHelper.setChannelId(activity, "channel-7");
		new AdView(activity, AdSize.NativeAd, "slot-9", listener);
		JSONObject request = adRequests(NATIVE, 1).get(0);
		assertEquals("app-7", request.getJSONObject("media").getString("id"));
		assertEquals("channel-7", request.getJSONObject("media").getString("channel_id"));
		assertFalse(request.has("debug"));

		// Debug mode replaces the media and slot ids with placeholders, keeping the slot's number:
		// "slot-9" becomes "YOUR_DEBUG_SLOT_ID_9".
		AdRequestHelper.setDebugMode(activity, true);
		new AdView(activity, AdSize.NativeAd, "slot-9", listener);
		// The second request is the one made after debug mode was set.
		request = adRequests(NATIVE, 2).get(1);
		assertEquals("YOUR_DEBUG_MEDIA_ID", request.getJSONObject("media").getString("id"));
		assertTrue(request.getBoolean("debug"));
		assertEquals("YOUR_DEBUG_SLOT_ID_9", request.getJSONArray("adslots").getJSONObject(0).getString("id"));
	}
}
