package com.ralnevio.v4.c;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigRequestTest {

	/** Two hours and their weights, in ascending hour order as the code reads them. */
	private static String weights(int hour1, String weight1, int hour2, String weight2) {
		// Hours and weights are both written as JSON strings.
		String one = "\"" + hour1 + "\":\"" + weight1 + "\"";
		String two = "\"" + hour2 + "\":\"" + weight2 + "\"";
		return "{" + (hour1 < hour2 ? one + "," + two : two + "," + one) + "}";
	}

	@Test
	public void configFetchedForTheAppVersionChoosesNetworksByTheHourAndIsFetchedHourly() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
		// The hour now (or the next, should it turn during the test) lies before both listed hours, or after
		// them: either way the weight of the later of the two in the day's cycle, (h + 3) % 24, holds.
		int h = new Date().getHours();
		// For h = 22, a = 0 and b = 1. For h = 21, a = 23 and b = 0, so weights() lists hour 0
		// first.
		int a = (h + 2) % 24;
		int b = (h + 3) % 24;
		// Only the "1.0" entry applies, since the version is set to 1.0 above. The chukong entries
		// supply Network.CHANCE's ids and the gdt entries Network.GDT's. At hour b the banner goes
		// to chukong (100) and the popup to gdt (100).
		String config = "{\"0.9\":{},\"1.0\":{\"weightConfig\":{"
				+ "\"banner\":{\"chukong\":" + weights(a, "0", b, "100") + ",\"gdt\":" + weights(a, "100", b, "0") + "},"
				+ "\"popup\":{\"chukong\":{\"0\":\"0\"},\"gdt\":{\"0\":\"100\"}}},"
				+ "\"platformConfig\":{"
				+ "\"banner\":{\"chukong\":{\"PublisherId\":\"pub-b\",\"placmentId\":\"place-b\"},"
				+ "\"gdt\":{\"appkeyB\":\"gdt-app-b\",\"placeIdB\":\"gdt-place-b\"}},"
				+ "\"popup\":{\"chukong\":{\"PublisherId\":\"pub-p\",\"placmentId\":\"place-p\"},"
				+ "\"gdt\":{\"appkeyI\":\"gdt-app-i\",\"placeIdI\":\"gdt-place-i\"}}}}}";
		// the first: no weight at any hour for either banner network, no popup ids
		String first = "{\"1.0\":{\"weightConfig\":{\"banner\":{\"chukong\":{\"0\":\"0\"},\"gdt\":{\"0\":\"0\"}}},"
				+ "\"platformConfig\":{\"banner\":{\"chukong\":{\"placmentId\":\"place-0\"}}}}}";
		try (StandInServer server = StandInServer.start()) {
			server.answer("adconfig.sample-ads.example", "/ad/config", first);
			// The config request must carry the publisher id as pid.
			ConfigRequest.start2(app, "pub-7");
			assertTrue(server.await("/ad/config", 20000).query.contains("pid=pub-7"));
			ConfigManager manager = ConfigManager.getInstance();
			// The config is applied without the main looper running, so this loop only sleeps.
			for (int i = 0; i < 1000 && !manager.getBannerPlacementId(Network.CHANCE).equals("place-0"); i++) {
				Thread.sleep(20);
			}
			// Even with every banner weight at 0 the banner network is CHANCE, and popup ids
			// missing from the config read as "".
			assertEquals(Network.CHANCE, manager.getBannerNetwork());
			assertEquals("", manager.getPopupAppId(Network.GDT));
			assertEquals("", manager.getPopupPlacementId(Network.CHANCE));

			server.answer("adconfig.sample-ads.example", "/ad/config", config);
			// One hour on the main looper triggers the hourly refetch, which now gets the full
			// config.
			shadowOf(getMainLooper()).idleFor(Duration.ofHours(1));
			for (int i = 0; i < 1000 && !manager.getBannerPlacementId(Network.CHANCE).equals("place-b"); i++) {
				Thread.sleep(20);
			}

			assertEquals(Network.CHANCE, manager.getBannerNetwork());
			assertEquals(Network.GDT, manager.getPopupNetwork());
			assertEquals("place-b", manager.getBannerPlacementId(Network.CHANCE));
			assertEquals("pub-b", manager.getBannerAppId(Network.CHANCE));
			assertEquals("gdt-place-b", manager.getBannerPlacementId(Network.GDT));
			assertEquals("pub-p", manager.getPopupAppId(Network.CHANCE));
			assertEquals("gdt-app-i", manager.getPopupAppId(Network.GDT));
			// Exactly two fetches: one at start and one after the hour.
			assertEquals(2, server.requests().size());
		}
	}
}
