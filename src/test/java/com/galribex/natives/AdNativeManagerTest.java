package com.galribex.natives;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galribex.AdConfigManager;
import com.galribex.common.AdLog;
import com.galribex.config.AdStyle;
import com.galribex.config.Ration;
import com.galribex.config.RationParser;
import com.galribex.config.StyleParser;
import com.galribex.interfaces.AdNativeInterface;
import com.galribex.natives.adapter.KuaiyouNativeAdapter;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** Native-ad mediation: request, failover, status, config refresh and the config parsers. */
@RunWith(RobolectricTestRunner.class)
public class AdNativeManagerTest {
    private static final String CONFIG_HOST = "config.native-ads.example";
    /**
     * The six colour channels have distinct values, so a swapped channel in the style parser fails
     * the test. The report URL is also expected in AdLog.reportParam.
     */
    private static final String EXTRA = "\"extra\":{\"cycle_time\":20,\"report\":\"http://report.native-ads.example/native\","
            + "\"background_color_rgb\":{\"red\":1,\"green\":2,\"blue\":3},\"text_color_rgb\":{\"red\":4,\"green\":5,\"blue\":6}}";
    private StandInServer server;
    private List<NativeAdInfo> received;
    private String failed;
    /**
     * Accumulates across every request in one test; JUnit gives each test a fresh instance, so it
     * starts empty.
     */
    private final List<Integer> statuses = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static String gdt(String posId, int priority, int weight) {
        return "{\"type\":24,\"nname\":\"gdt\",\"key\":\"app1\",\"key2\":\"" + posId + "\",\"priority\":" + priority
                + ",\"weight\":" + weight + "}";
    }

    /**
     * A null rations answers 404 so the download fails. Otherwise the body is the extra block plus
     * the ration array.
     */
    private void answerConfig(String extra, String rations) {
        if (rations == null)
            server.answer(CONFIG_HOST, "/native/config", 404, new byte[0]);
        else
            server.answer(CONFIG_HOST, "/native/config", "{" + extra + ",\"ration\":[" + rations + "]}");
    }

    private AdNativeManager request(String rations) throws Exception {
        answerConfig(EXTRA, rations);
        // key1 is the app key; it comes back as the query key=key1.
        AdNativeManager manager = new AdNativeManager(Robolectric.buildActivity(Activity.class).setup().get(), "key1");
        manager.setAdNativeInterface(new AdNativeInterface() {
            public void onReceivedAd(List adInfos) { received = adInfos; }
            public void onFailedReceivedAd(String msg) { failed = msg; }
            public void onAdStatusChanged(int status) { statuses.add(status); }
        });
        return load(manager);
    }

    /**
     * Clears the last outcome first, so the wait below ends on this request's callback only.
     */
    private AdNativeManager load(AdNativeManager manager) throws Exception {
        received = null;
        failed = null;
        manager.requestAd(3);
        // Idling the main looper runs posted callbacks, and the 20 ms sleeps give the network work
        // time. On a 15 s timeout both fields stay null and the caller's asserts fail.
        for (long end = System.currentTimeMillis() + 15000; received == null && failed == null
                && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void requestDeliversAdsAndReports() throws Exception {
        AdNativeManager manager = request(gdt("pos1", 1, 1));
        assertEquals(3, received.size());
        NativeAdInfo third = received.get(2);
        // Titles count from 1, so index 2 is "ad 3".
        assertEquals("pos1 ad 3", third.getTitle());
        assertEquals("http://img.gdt.example/app1/pos1/3/image.png", third.getImageUrl());
        assertEquals("http://img.gdt.example/app1/pos1/3/icon.png", third.getIconUrl());
        assertEquals(24, third.getRation().type);
        assertEquals("key=key1", server.await("/native/app", 15000).query);
        // The app call carries only the key; the ad request adds the ration's type and name.
        assertEquals("key=key1&type=24&name=gdt", server.await("/native/request", 15000).query);

        // a second request ends the first one's scheduler, with its config refresh
        ScheduledExecutorService first = manager.scheduler;
        load(manager);
        assertEquals(3, received.size());
        assertTrue(first.isShutdown());
    }

    @Test
    public void kuaiyouAdWithImageEntryIsKept() throws Exception {
        AdNativeManager manager = request(gdt("pos1", 1, 1));
        KuaiyouNativeAdapter adapter = new KuaiyouNativeAdapter();
        adapter.initAdapter(manager, new Ration());
        HashMap<String, String> ad = new HashMap<String, String>();
        ad.put("image", "http://img.kuaiyou.example/1.png");
        // The icon entry is a JSON string, and only its url reaches getIconUrl.
        ad.put("icon", "{\"url\":\"http://img.kuaiyou.example/icon.png\",\"width\":80}");
        adapter.onAdReceived(List.of(ad));
        assertEquals("http://img.kuaiyou.example/icon.png", received.get(0).getIconUrl());
    }

    @Test
    public void failsOverByPriority() throws Exception {
        // pos2 has weight 0 yet delivers, after the priority-1 ration.
        request(gdt("", 1, 1) + "," + gdt("pos2", 2, 0));
        assertEquals("pos2 ad 1", received.get(0).getTitle());

        request(gdt("", 1, 1));
        // A lone ration that delivers nothing ends in All_AD_FAILED.
        assertEquals("All_AD_FAILED", failed);

        request(null);
        assertEquals("GET_CONFIG_FAILED", failed);
    }

    @Test
    public void forwardsOnlyAppStatuses4_8_16() throws Exception {
        request(gdt("pos1", 1, 1));
        NativeADDataRef ad = (NativeADDataRef) received.get(0).getOrigin();
        for (int status : new int[] { 1, 4, 8, 2, 16, 32 })
            ad.setAPPStatus(status);
        // Only 4, 8 and 16 reach onAdStatusChanged, in the order they were set.
        assertEquals(List.of(4, 8, 16), statuses);
    }

    @Test
    public void configRefreshDownloadsAgainAndReschedules() throws Exception {
        AdNativeManager manager = request(gdt("pos1", 1, 1));
        // A scheduler owned by the test, so the queued refresh can be inspected and never fires on
        // its own.
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
        manager.scheduler = scheduler;
        answerConfig(EXTRA.replace("\"cycle_time\":20", "\"cycle_time\":40"), gdt("pos2", 1, 1));
        new AdNativeManager.ConfigRefreshTask(manager).run();
        int configRequests = 0;
        for (StandInServer.Request r : server.requests())
            configRequests += r.path.equals("/native/config") ? 1 : 0;
        // One download from the first request, one from the refresh.
        assertEquals(2, configRequests);
        assertEquals(40, manager.adNativeConfigManager.getExtra().cycleTime);
        long delay = ((Delayed) scheduler.getQueue().peek()).getDelay(TimeUnit.SECONDS);
        // The next refresh follows the config expire timeout, not cycle_time. The 5 s margin
        // allows for time already elapsed.
        assertTrue(delay > AdConfigManager.getConfigExpireTimeout() - 5);

        // a failed download keeps the new rations, for the refresh and the next request alike
        answerConfig(EXTRA, null);
        new AdNativeManager.ConfigRefreshTask(manager).run();
        // Drops the queued refresh, so it cannot run during the load below.
        scheduler.shutdownNow();
        load(manager);
        assertEquals("pos2 ad 1", received.get(0).getTitle());
    }

    @Test
    public void parsesRationAndStyle() throws Exception {
        Ration ration = RationParser.parseRation(new JSONObject("{\"type\":24,\"nname\":\"gdt\",\"weight\":5,"
                + "\"priority\":2,\"key\":\"a\",\"key2\":\"b\",\"key3\":\"c\",\"logo\":\"l\"}"));
        assertEquals(24, ration.type);
        assertEquals("gdt", ration.name);
        assertEquals(5.0, ration.weight, 0);
        assertEquals(2, ration.priority);
        // key3 lands in thirdKey.
        assertEquals("a b c l", ration.key + " " + ration.key2 + " " + ration.thirdKey + " " + ration.logo);

        AdStyle style = StyleParser.parseStyle(new JSONObject("{" + EXTRA + "}").getJSONObject("extra"));
        assertEquals(20, style.cycleTime);
        assertEquals("1 2 3 4 5 6", style.backgroundRed + " " + style.backgroundGreen + " " + style.backgroundBlue
                + " " + style.textRed + " " + style.textGreen + " " + style.textBlue);
        // Parsing the style also sets the report parameter as a side effect.
        assertEquals("http://report.native-ads.example/native", AdLog.reportParam);
    }
}
