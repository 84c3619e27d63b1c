package com.ralnevio.engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.ralnevio.v4.e.DatabaseManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChanceAdServiceTest {

	/**
	 * Polls up to 1000 times at 20 ms while running the main looper, then fails if the condition
	 * still does not hold.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Gives the cached interstitial body from the shared database, or null if no row exists yet.
	 */
	private static String cachedAd() {
		try (Cursor c = DatabaseManager.getInstance().getReadableDatabase().rawQuery("SELECT body FROM ads WHERE type = ?",
				new String[] { "interstitial" })) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private static boolean sent(Application app, String action) {
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	@Test
	public void serviceLoadsAdsKeepsItsClientsRunsThePluginAndReleasesAll() throws Exception {
		try (StandInServer server = StandInServer.start()) {
			server.answerFile(null, "/core/url", "ralnevio/ad.json").answer(null, "/core/counter", "{}");
			// External storage is marked mounted before the service starts, as the database test
			// does for a writable database.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Application app = RuntimeEnvironment.getApplication();
			ServiceController<ChanceAdService> controller = Robolectric.buildService(ChanceAdService.class).create();
			ChanceAdService service = controller.get();
			// create registers two receivers; destroy at the end must unregister both.
			assertEquals(2, shadowOf(app).getRegisteredReceivers().size());
			waitFor(() -> cachedAd() != null && cachedAd().contains("Chance ad"));

			List<Integer> replies = new ArrayList<Integer>();
			Messenger client = new Messenger(new Handler(getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					replies.add(msg.what);
				}
			});
			Messenger messenger = new Messenger(service.onBind(new Intent()));
			// The service answers an attach with the same what and keeps replyTo as a client.
			Message attach = Message.obtain(null, ChanceAdService.MSG_ATTACH_SERVICE);
			attach.replyTo = client;
			messenger.send(attach);
			waitFor(() -> replies.contains(ChanceAdService.MSG_ATTACH_SERVICE));
			assertEquals(1, service.clients.size());

			// The command broadcast is limited to this package; attached clients then get
			// MSG_UPDATE_PROGRESS.
			app.sendBroadcast(new Intent(AdConstants.ACTION_SERVICE_COMMAND).setPackage(app.getPackageName()));
			waitFor(() -> replies.contains(ChanceAdService.MSG_UPDATE_PROGRESS));

			// Advances the main looper by one day, 86,400,000 ms, so the daily counter report with
			// evt=active goes out.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(86400000));
			waitFor(() -> server.requests().stream()
					.anyMatch(r -> r.path.equals("/core/counter") && r.query.contains("evt=active")));

			// A start with restart_by_me set must broadcast ACTION_SERVICE_RESTARTED.
			controller.withIntent(new Intent().putExtra("restart_by_me", true)).startCommand(0, 1);
			assertTrue(sent(app, AdConstants.ACTION_SERVICE_RESTARTED));

			Message detach = Message.obtain(null, ChanceAdService.MSG_DETACH_SERVICE);
			detach.replyTo = client;
			messenger.send(detach);
			// Detaching the only client gets a reply with what 1000, empties clients, broadcasts
			// ACTION_SERVICE_STOPPED and stops the service itself.
			waitFor(() -> replies.contains(1000));
			assertTrue(service.clients.isEmpty());
			assertTrue(sent(app, AdConstants.ACTION_SERVICE_STOPPED));
			assertTrue(shadowOf(service).isStoppedBySelf());

			controller.destroy();
			assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		}
	}
}
