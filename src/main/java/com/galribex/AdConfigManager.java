package com.galribex;

import android.content.Context;
import android.net.Uri;

import com.galribex.common.AdLog;
import com.galribex.config.AdStyle;
import com.galribex.config.Ration;
import com.galribex.config.RationParser;
import com.galribex.config.StyleParser;
import com.galribex.natives.adapter.GdtNativeAdapter;
import com.galribex.natives.adapter.KuaiyouNativeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds the weighted ration list for keyAdView. getRation picks one at random by weight, and
 * getRollover hands out the rest.
 */
public class AdConfigManager
{
    public static final String CONFIG_URL = "http://config.native-ads.example/native/config?key=";
    /**
     * 30 * 60 = 1800.
     */
    private static final long CONFIG_EXPIRE_TIMEOUT = 30 * 60;

    private final String keyAdView;
    private final Map<Integer, Class> adapters = new HashMap<Integer, Class>();
    private final Random random = new Random();
    private String configContent;
    private AdStyle extra;
    private List<Ration> rationList = new ArrayList<Ration>();
    private List<Ration> rolloverList = new ArrayList<Ration>();

    /**
     * Adapters register themselves through load(this), so they are available as soon as the
     * constructor returns.
     */
    public AdConfigManager(SoftReference<Context> contextReference, String keyAdView)
    {
        this.keyAdView = keyAdView;
        GdtNativeAdapter.load(this);
        KuaiyouNativeAdapter.load(this);
    }

    public static long getConfigExpireTimeout()
    {
        return CONFIG_EXPIRE_TIMEOUT;
    }

    public void registerAdapter(Integer type, Class adapterClass)
    {
        adapters.put(type, adapterClass);
    }

    public Class getAdapterClass(int type)
    {
        return adapters.get(type);
    }

    /**
     * Blocking: fetches over the network and then parses.
     */
    public void getInternetConfig(int mode)
    {
        parseConfigurationOnOrOff(getConfigContent(), mode);
    }

    /**
     * Returns the last content that was read successfully when the status is not 200 or the
     * request fails. Returns null if nothing has been fetched yet.
     */
    public String getConfigContent()
    {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(CONFIG_URL + Uri.encode(keyAdView)).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AdLog.logInfo("config response " + conn.getResponseCode());
                return configContent;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer))
                out.write(buffer, 0, n);
            in.close();
            conn.disconnect();
            // Replaced only after the whole body has been read.
            configContent = out.toString("UTF-8");
        } catch (Exception e) {
            AdLog.logError("get config failed", e);
        }
        return configContent;
    }

    public synchronized void parseConfigurationOnOrOff(String content, int mode)
    {
        try {
            // Any failure, including null content, leaves the previous rationList and extra
            // unchanged, because both are assigned only after everything has parsed.
            JSONObject json = new JSONObject(content);
            AdStyle style = StyleParser.parseStyle(json.getJSONObject("extra"));
            JSONArray rations = json.getJSONArray("ration");
            List<Ration> list = new ArrayList<Ration>();
            for (int i = 0; i < rations.length(); i++)
                list.add(RationParser.parseRation(rations.getJSONObject(i)));
            // Ration must be Comparable for this sort. getRollover follows this order.
            Collections.sort(list);
            rationList = list;
            extra = style;
        } catch (Exception e) {
            AdLog.logError("parse config failed", e);
        }
    }

    public AdStyle getExtra()
    {
        return extra;
    }

    /**
     * Weighted pick. With weights 1 and 3, total = 4 and r falls in [0, 4): r < 1 picks the first
     * ration (25%), otherwise the second. An empty list gives null, and all-zero weights give the
     * first ration.
     */
    public synchronized Ration getRation()
    {
        double total = 0;
        for (Ration ration : rationList)
            total += ration.weight;
        double r = random.nextDouble() * total;
        Ration picked = rationList.isEmpty() ? null : rationList.get(0);
        for (Ration ration : rationList) {
            r -= ration.weight;
            if (r < 0) {
                picked = ration;
                break;
            }
        }
        // Rebuilt on every pick: all rations except the picked one, in sorted order.
        rolloverList = new ArrayList<Ration>(rationList);
        rolloverList.remove(picked);
        return picked;
    }

    public synchronized Ration getRollover()
    {
        // Consumed front to back. Returns null once empty.
        return rolloverList.isEmpty() ? null : rolloverList.remove(0);
    }
}
