package com.ralnevio.v4.data;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

	@Test
	public void settingsGoUpAtMostEvery12HoursAndTheSyncedConfigComesBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		boolean[] updated = { false };
		// The server answers stats.example over HTTPS, and the test checks that the upload used
		// it.
		try (StandInServer server = StandInServer.start().https("stats.example")) {
			server.answer("stats.example", "/target/query", "{\"timestamp\":\"t-1\",\"appId\":\"game\","
					+ "\"config\":{\"plugin\":[{\"name\":\"enabled\",\"value\":\"true\"}]}}");
			SettingsStore.init(app, "key");
			// a fresh install: the manager keeps the first context of the process, whichever test made it
			ConfigSyncManager.getInstance(app).getPrefs().edit().clear().commit();
			SettingsStore.registerCallback("game", () -> updated[0] = true);
			// The appIdentifier key goes into the body as appIdentifier. Other keys go under
			// targetGroup, as the body check shows.
			SettingsStore.putString("game", SettingsKeys.appIdentifier, "com.example.game");
			SettingsStore.putString("game", "level", "7");
			// Before the first sync, plugin.enabled falls back to the default.
			assertFalse(SettingsStore.getBoolean("game", "plugin.enabled", false));
			shadowOf(getMainLooper()).idle();

			StandInServer.Request sent = server.await("/target/query", 20000);
			assertTrue(sent.https);
			assertEquals("POST", sent.method);
			// The body is gzip-compressed, so it is inflated before it is parsed as JSON.
			assertEquals("gzip", sent.header("Content-Encoding"));
			JSONObject body = new JSONObject(new String(
					new GZIPInputStream(new ByteArrayInputStream(sent.body)).readAllBytes(), StandardCharsets.UTF_8));
			assertEquals("game", body.getString("appId"));
			assertEquals("com.example.game", body.getString("appIdentifier"));
			assertEquals("{\"level\":\"7\"}", body.getJSONObject("targetGroup").toString());
			for (int i = 0; i < 1000 && !updated[0]; i++) {
				Thread.sleep(20);
				shadowOf(getMainLooper()).idle();
			}
			assertTrue(updated[0]);
			// The synced plugin list comes back as dotted keys: name "enabled" with value "true"
			// reads as plugin.enabled = true.
			assertTrue(SettingsStore.getBoolean("game", "plugin.enabled", false));

			// A second change well within 12 hours sends nothing; after 300 ms there is still only
			// one request.
			SettingsStore.putString("game", "level", "8");
			shadowOf(getMainLooper()).idle();
			Thread.sleep(300);
			assertEquals(1, server.requests().size());
			SettingsStore.release();
		}
	}
}
