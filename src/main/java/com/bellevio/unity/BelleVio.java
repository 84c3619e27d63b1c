package com.bellevio.unity;

import android.app.Activity;
import android.util.SparseArray;

import com.jalreza.videoreward.BellevioVideoRewardConfig;
import com.jalreza.videoreward.BellevioVideoRewardDistResponse;
import com.jalreza.videoreward.BellevioVideoRewardSpot;
import com.jalreza.videoreward.mediationadapter.AdapterBase;

import java.util.ArrayList;
import java.util.Map;

/**
 * Static registry of adapters keyed by spot id. Every spot of one config shares the network class
 * named in that config.
 */
public class BelleVio {
    private static final String ADAPTER_PACKAGE = "com.jalreza.videoreward.mediationadapter.";
    private static final SparseArray<AdapterBase> adapters = new SparseArray<AdapterBase>();

    // sets up the config's network and one adapter for each of its spots
    public static void init(Activity activity, BellevioVideoRewardConfig config, String mediaUserId,
            BellevioVideoRewardDistResponse dist) throws ReflectiveOperationException {
        // The network class is loaded by name from ADAPTER_PACKAGE. It needs a static
        // init(Activity, ArrayList, String) and a no-arg constructor, or a
        // ReflectiveOperationException reaches the caller.
        Class<?> network = Class.forName(ADAPTER_PACKAGE + config.getClassName());
        ArrayList<BellevioVideoRewardConfig> configs = new ArrayList<BellevioVideoRewardConfig>();
        configs.add(config);
        network.getMethod("init", Activity.class, ArrayList.class, String.class).invoke(null, activity, configs, mediaUserId);
        for (BellevioVideoRewardSpot spot : config.getSpots()) {
            AdapterBase adapter = (AdapterBase) network.getDeclaredConstructor().newInstance();
            adapter.setUp(activity, spot.getParam().getParameters(), new BellevioVideoRewardListenerImpl(spot.getSpot()));
            adapter.setDistResponse(dist);
            // An adapter already stored for the same spot id is replaced without being destroyed.
            adapters.put(spot.getSpot(), adapter);
        }
    }

    /**
     * The spot must have been set up by init and not destroyed. Otherwise get returns null and
     * this call, like the ones below, throws.
     */
    public static void fetch(int spot) {
        adapters.get(spot).fetch(spot);
    }

    public static void show(int spot) {
        adapters.get(spot).show(spot);
    }

    public static void pause(int spot) {
        adapters.get(spot).pause();
    }

    public static void resume(int spot, Activity activity) {
        adapters.get(spot).resume(activity);
    }

    public static void destroy(int spot) {
        adapters.get(spot).destroy();
        adapters.remove(spot);
    }

    /**
     * Joins entries as key:value pairs separated by tabs, in map iteration order. For example
     * {a=1, b=2} gives "a:1\tb:2", and an empty map gives "".
     */
    public static String ltsvString(Map<String, String> values) {
        StringBuilder ltsv = new StringBuilder();
        for (Map.Entry<String, String> value : values.entrySet()) {
            if (ltsv.length() > 0) {
                ltsv.append('\t');
            }
            ltsv.append(value.getKey()).append(':').append(value.getValue());
        }
        return ltsv.toString();
    }
}
