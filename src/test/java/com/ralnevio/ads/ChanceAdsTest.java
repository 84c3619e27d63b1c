package com.ralnevio.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChanceAdsTest {
	/**
	 * Each test gets its own server: /core/url answers with ad.json and /core/counter with an
	 * empty object. A test may re-answer a path before the code under test requests it.
	 */
	private StandInServer server;

	/**
	 * Callbacks are logged in the order they arrive, each word followed by a space, so a test can
	 * compare whole sequences such as "receive present ".
	 */
	private static class Events implements AdListener {
		String log = "";

		public void onReceiveAd() {
			log += "receive ";
		}

		public void onFailedToReceiveAd(PBException ex) {
			log += "fail ";
		}

		public void onPresentScreen() {
			log += "present ";
		}

		public void onDismissScreen() {
			log += "dismiss ";
		}
	}

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start().answerFile(null, "/core/url", "ralnevio/ad.json").answer(null, "/core/counter", "{}");
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	/**
	 * Polls up to 1000 times at 20 ms, about 20 s in all, and runs the main looper between polls
	 * so that posted callbacks can fire. The final assert fails the test on timeout.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Dialog shownDialog() throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void splashActivityShowsTheAdForItsDisplayTimeThenFinishes() throws Exception {
		SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SplashAdActivity.class)).setup().get();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Dialog dialog = shownDialog();
		// The display time lies between 4.9 s and 5.1 s: the dialog is still up at 4900 ms and
		// gone at 5100 ms.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashActivityFinishesAtOnceWithoutAnAd() throws Exception {
		// An empty object from /core/url means no ad: the activity finishes and no dialog is ever
		// made.
		server.answer(null, "/core/url", "{}");
		SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
		waitFor(activity::isFinishing);
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void chanceSplashFinishesOnDismissToastsOnFailureAndDestroys() throws Exception {
		Activity activity = host();
		new ChanceSplash(activity).initSpalsh();
		shownDialog();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(activity.isFinishing());

		Activity destroyed = host();
		ChanceSplash splash = new ChanceSplash(destroyed);
		splash.initSpalsh();
		Dialog dialog = shownDialog();
		// Destroy before the display time ends closes the dialog, and the host is not finished
		// even after 6 s.
		splash.Destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(dialog.isShowing());
		assertFalse(destroyed.isFinishing());

		// A 404 with an empty body counts as a failure: the host gets a toast and is finished.
		server.answer(null, "/core/url", 404, new byte[0]);
		Activity failed = host();
		new ChanceSplash(failed).initSpalsh();
		waitFor(failed::isFinishing);
		assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void interstitialSendsItsPlacementCountsTheShowAndOpensTheClickUrl() throws Exception {
		Activity activity = host();
		InterstitialAd ad = new InterstitialAd(activity);
		Events events = new Events();
		ad.setAdListener(events);
		// showFloatView before a successful loadAd must throw PBException.
		try {
			ad.showFloatView(activity);
			fail();
		} catch (PBException expected) {
		}
		ad.setPlacementID("place-7");
		ad.loadAd(new AdRequest());
		waitFor(() -> events.log.equals("receive "));
		// The load request must carry the placement id and a sign parameter.
		String query = server.await("/core/url", 1000).query;
		assertTrue(query, query.contains("placementid=place-7") && query.contains("sign="));

		ad.showFloatView(activity);
		// present is logged without waiting, so showFloatView reports it before it returns.
		assertEquals("receive present ", events.log);
		assertTrue(server.await("/core/counter", 20000).query.contains("evt=show"));
		// The dialog content holds a frame whose child 0 is the ad WebView and child 1 is the
		// close control.
		ViewGroup frame = (ViewGroup) ((ViewGroup) shownDialog().findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) frame.getChildAt(0);
		// Following the ad URL starts an activity for the landing URL, not for the URL that was
		// followed.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://chance.example/ad");
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://chance.example/landing", opened.getDataString());

		frame.getChildAt(1).performClick();
		// Closing reports dismiss and then a fresh receive, so the ad loads again after each
		// close.
		waitFor(() -> events.log.equals("receive present dismiss receive "));
	}

	@Test
	public void adViewFromLayoutShowsTheAdAndMoreGamesListsTheGames() throws Exception {
		Activity activity = host();
		AdView view = new AdView(activity, Robolectric.buildAttributeSet().build());
		Events events = new Events();
		view.setAdListener(events);
		// Built from layout attributes, the view loads without a loadAd call and ends up with one
		// WebView child.
		waitFor(() -> view.getChildCount() == 1);
		assertEquals("receive present ", events.log);
		assertTrue(shadowOf((WebView) view.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("Chance ad"));

		server.answerFile(null, "/core/url", "ralnevio/moregame.json");
		MoreGameAd games = new MoreGameAd(activity);
		Events gameEvents = new Events();
		games.setAdListener(gameEvents);
		games.loadAd(new AdRequest());
		// moregame.json gives three games, one TextView child each; tapping a child opens that
		// game's URL.
		waitFor(() -> games.getChildCount() == 3);
		assertEquals("receive present ", gameEvents.log);
		assertEquals("Game A", ((TextView) games.getChildAt(0)).getText().toString());
		games.getChildAt(1).performClick();
		assertEquals("http://chance.example/game-b",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}
}
