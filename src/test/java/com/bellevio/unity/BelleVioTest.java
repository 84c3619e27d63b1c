package com.bellevio.unity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialActivity;
import com.inmobi.monetization.IMInterstitial;
import com.jalreza.videoreward.BellevioVideoRewardConfig;
import com.jalreza.videoreward.BellevioVideoRewardDistResponse;
import com.jalreza.videoreward.BellevioVideoRewardParam;
import com.jalreza.videoreward.BellevioVideoRewardSpot;
import com.jirbo.adcolony.AdColonyFullscreen;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.ads.android.view.UnityAdsFullscreenActivity;
import com.unity3d.player.UnityPlayer;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import stubserver.StandInServer;

/** The rewarded-video networks as a Unity game drives them through BelleVio; the game hears UnityPlayer messages. */
@RunWith(RobolectricTestRunner.class)
public class BelleVioTest {
	/**
	 * The messages a spot gets for a video watched to the end.
	 */
	private static final List<String> PLAYED = asList("Internal_OnStart", "Internal_OnComplete", "Internal_OnClose");
	/**
	 * The messages for a video closed early: OnCancel takes the place of OnComplete.
	 */
	private static final List<String> SKIPPED = asList("Internal_OnStart", "Internal_OnCancel", "Internal_OnClose");

	/**
	 * Kept so that tearDown can undo the default locale that one test changes.
	 */
	private final Locale locale = Locale.getDefault();
	private Activity activity;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = StandInServer.start();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		// The stub networks' switches are static, so every test resets them for the next one.
		AppLovinIncentivizedInterstitial.noFill = AppLovinIncentivizedInterstitial.skip = AppLovinIncentivizedInterstitial.reject = false;
		Locale.setDefault(locale);
		IMInterstitial.noFill = false;
	}

	@Test
	public void appLovinPlaysThroughItsActivityAndConfirmsTheReward() throws Exception {
		// The reward callback is answered "OK" over HTTPS, so the queued callback can leave the
		// track file.
		server.https("vr.rewardserver.example").answer("vr.rewardserver.example", "/video/reward/callback/applovin_sdk", "OK");
		BelleVio.init(activity, config("AppLovin", 1, "sdkKey", "key-1"), "user 1", dist());
		BelleVio.fetch(1);
		awaitSent(1, 1);
		BelleVio.show(1);
		// AppLovin plays in its own activity, so starting that activity plays the ad.
		Robolectric.buildActivity(AppLovinInterstitialActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		assertEquals(list("Internal_OnLoad", PLAYED), sent(1));

		// The callback is sent in the background; the test waits up to 20 s for it.
		StandInServer.Request callback = server.await("/video/reward/callback/applovin_sdk", 20000);
		assertTrue(callback.https);
		Map<String, String> q = query(callback.query);
		// spid, nid, currency and amount come from dist(), and user comes from init.
		assertEquals(asList("12", "3", "user 1", "coin", "10"),
				asList(q.get("spid"), q.get("nid"), q.get("user"), q.get("rwd_currency"), q.get("rwd_amount")));
		// validation is the SHA-1 hex of spid, nid, rwd_id, currency, amount and user joined with
		// nothing between them; "12" then "3" gives "123".
		assertEquals(sha1("123" + q.get("rwd_id") + "coin10user 1"), q.get("validation"));
		// Waits up to 20 s for the answered callback to leave the track file.
		for (long end = System.currentTimeMillis() + 20000; trackFile().contains(q.get("rwd_id"))
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals("", trackFile());

		BelleVio.resume(1, activity);
		AppLovinIncentivizedInterstitial.skip = true;
		BelleVio.show(1);
		Robolectric.buildActivity(AppLovinInterstitialActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		assertEquals(list("Internal_OnLoad", PLAYED, "Internal_OnLoad", SKIPPED), sent(1));

		// a later show, watched to the end but with its reward rejected, is not rewarded
		BelleVio.resume(1, activity);
		AppLovinIncentivizedInterstitial.skip = false;
		AppLovinIncentivizedInterstitial.reject = true;
		BelleVio.show(1);
		Robolectric.buildActivity(AppLovinInterstitialActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		// Counted rather than listed, because only the number of completions is checked.
		assertEquals(1, Collections.frequency(sent(1), "Internal_OnComplete"));
	}

	@Test
	public void inMobiKeepsTheRewardCallbackPendingUntilTheServerAnswers() throws Exception {
		BelleVio.init(activity, config("InMobi", 2, "propertyID", "property-2"), "user2", dist());
		BelleVio.fetch(2);
		awaitSent(2, 1);
		server.https("vr.rewards.example");
		// Under a Persian locale, spid in the query must still read "12".
		Locale.setDefault(new Locale("fa"));
		BelleVio.show(2);
		assertEquals(list("Internal_OnLoad", PLAYED), sent(2));

		StandInServer.Request callback = server.await("/video/reward/callback/inmobi_sdk", 20000);
		assertEquals("vr.rewards.example", callback.host);
		assertTrue(callback.https);
		assertEquals("12", query(callback.query).get("spid"));
		// While the server gives no answer, the callback stays in the track file as "0", a tab,
		// the full URL and a newline.
		assertTrue(trackFile().contains("0\thttps://vr.rewards.example/video/reward/callback/inmobi_sdk?" + callback.query + "\n"));
	}

	@Test
	public void unityAdsPlaysFromTheActivityItWasLastResumedWith() throws Exception {
		BelleVio.init(activity, config("UnityAds", 3, "gameID", "game-3", "zoneID", "zone-3"), "user3", dist());
		BelleVio.fetch(3);
		Activity resumed = Robolectric.buildActivity(Activity.class).setup().get();
		// Pausing and then resuming with another activity changes the activity the player starts
		// from.
		BelleVio.pause(3);
		BelleVio.resume(3, resumed);
		BelleVio.show(3);
		// Set after the first show, so only the second show is skipped.
		UnityAds.skip = true;
		BelleVio.show(3);
		UnityAds.skip = false;

		assertEquals(list("Internal_OnLoad", PLAYED, SKIPPED), sent(3));
		// The player activity starts from the resumed activity, not from the one given to init.
		assertEquals(UnityAdsFullscreenActivity.class.getName(), shadowOf(resumed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adColonyLoadsOnceTheZoneIsAvailableAndEachSpotHearsItsOwnShow() throws Exception {
		// AdColony is configured once per process, with the zones known then, so both of its spots come in one init.
		BelleVio.init(activity, new BellevioVideoRewardConfig("AdColony", spot(4, "appID", "app-4", "zoneID", "zone-4"),
				spot(5, "appID", "app-4", "zoneID", "zone-5"), spot(8, "appID", "app-4", "zoneID", "zone-8")), "user4", dist());
		// the zones become available only when the main looper runs, so spot 8's fetch times out first
		BelleVio.fetch(8);
		// Waits up to 40 s for the fetch to time out, without running the main looper meanwhile.
		for (long end = System.currentTimeMillis() + 40000; sent(8).isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		BelleVio.fetch(4);
		BelleVio.fetch(5);
		// Spot 4 stays unloaded until the main looper runs.
		assertEquals(Collections.emptyList(), sent(4));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList("Internal_OnLoad"), sent(4));
		assertEquals(asList("Internal_OnFailToLoad"), sent(8));

		Activity resumed = Robolectric.buildActivity(Activity.class).setup().get();
		BelleVio.pause(4);
		BelleVio.resume(4, resumed);
		BelleVio.show(4);
		AdColonyV4VCAd.skip = true;
		BelleVio.show(4);
		AdColonyV4VCAd.skip = false;
		BelleVio.destroy(4);

		assertEquals(list("Internal_OnLoad", PLAYED, SKIPPED), sent(4));
		// Spot 5 hears none of spot 4's shows.
		assertEquals(asList("Internal_OnLoad"), sent(5));
		assertEquals(AdColonyFullscreen.class.getName(), shadowOf(resumed).getNextStartedActivity().getComponent().getClassName());

		// A second network in the same process, with two zones sharing one game.
		BelleVio.init(activity, new BellevioVideoRewardConfig("UnityAds", spot(6, "gameID", "game-6", "zoneID", "zone-6"),
				spot(7, "gameID", "game-6", "zoneID", "zone-7")), "user6", dist());
		BelleVio.fetch(6);
		BelleVio.fetch(7);
		BelleVio.show(6);
		assertEquals(list("Internal_OnLoad", PLAYED), sent(6));
		// Showing spot 6 leaves spot 7 with only its load.
		assertEquals(asList("Internal_OnLoad"), sent(7));
		BelleVio.show(7);
		assertEquals(list("Internal_OnLoad", PLAYED), sent(7));
	}

	@Test
	public void aMissingActivityOrNoFillFailsTheLoad() throws Exception {
		// With the player activity removed, UnityAds cannot load.
		shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, UnityAdsFullscreenActivity.class));
		AppLovinIncentivizedInterstitial.noFill = true;
		IMInterstitial.noFill = true;
		BelleVio.init(activity, config("UnityAds", 11, "gameID", "game-11", "zoneID", "zone-11"), "user", dist());
		BelleVio.init(activity, config("AppLovin", 12, "sdkKey", "key-12"), "user", dist());
		BelleVio.init(activity, config("InMobi", 13, "propertyID", "property-13"), "user", dist());
		// Each spot fails on its own, one after another.
		for (int spot = 11; spot <= 13; spot++) {
			BelleVio.fetch(spot);
			awaitSent(spot, 1);
			assertEquals(asList("Internal_OnFailToLoad"), sent(spot));
		}
	}

	private static BellevioVideoRewardConfig config(String network, int spot, String... keysAndValues) {
		return new BellevioVideoRewardConfig(network, spot(spot, keysAndValues));
	}

	private static BellevioVideoRewardSpot spot(int spot, String... keysAndValues) {
		Map<String, String> parameters = new HashMap<String, String>();
		// Parameters come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			parameters.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new BellevioVideoRewardSpot(spot, new BellevioVideoRewardParam(parameters));
	}

	private static BellevioVideoRewardDistResponse dist() {
		BellevioVideoRewardDistResponse dist = new BellevioVideoRewardDistResponse();
		// These are the values the reward callback is checked against: spid 12, nid 3, currency
		// coin, amount 10.
		dist.setSpId(12);
		dist.setNid(3);
		dist.setCurrency("coin");
		dist.setAmount("10");
		return dist;
	}

	/** The methods that the game object was sent for this spot, in order. */
	private static List<String> sent(int spot) {
		List<String> methods = new ArrayList<String>();
		synchronized (UnityPlayer.messages) {
			for (String[] message : UnityPlayer.messages) {
				// message[0] is the game object, [1] the method and [2] its argument. Matching the
				// whole argument keeps spot 1 from taking spot 12's messages.
				if (message[2].equals("spot:" + spot)) {
					assertEquals("BellevioVideoReward", message[0]);
					methods.add(message[1]);
				}
			}
		}
		return methods;
	}

	private static void awaitSent(int spot, int count) throws InterruptedException {
		// Runs the main looper while it waits, for up to 20 s. On timeout it returns without
		// failing, and the next assertion fails instead.
		for (long end = System.currentTimeMillis() + 20000; sent(spot).size() < count && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Flattens strings and lists of strings into one list, in order.
	 */
	private static List<String> list(Object... parts) {
		List<String> list = new ArrayList<String>();
		for (Object part : parts) {
			if (part instanceof List) {
				for (Object item : (List<?>) part) {
					list.add((String) item);
				}
			} else {
				list.add((String) part);
			}
		}
		return list;
	}

	private String trackFile() throws Exception {
		File file = activity.getFileStreamPath("bellevio_track_url.dat");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), UTF_8) : "";
	}

	private static Map<String, String> query(String query) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			String[] keyAndValue = pair.split("=", 2);
			// Splits at the first '=' only, so a value may contain '='; a pair with no '=' throws.
			values.put(keyAndValue[0], URLDecoder.decode(keyAndValue[1], "UTF-8"));
		}
		return values;
	}

	private static String sha1(String text) throws Exception {
		// %040x pads with zeros to 40 hex digits. Signum 1 keeps a digest with a high first byte
		// positive.
		return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes(UTF_8))));
	}
}
