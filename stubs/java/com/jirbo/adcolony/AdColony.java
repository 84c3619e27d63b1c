/*
 * Stand-in for the AdColony SDK's entry point (com.jirbo.adcolony.AdColony). configure() makes each zone
 * available; the availability listeners hear it on the main thread, after configure() has returned.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdColony {
    static Activity activity;
    static final Map<String, Boolean> available = new HashMap<String, Boolean>();
    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
    private static String customId;

    /**
     * Stored but never read here; AdColony sends the custom ID with its requests.
     */
    public static void setCustomID(String id) {
        customId = id;
    }

    public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds) {
        AdColony.activity = activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String zoneId : zoneIds) {
                    available.put(zoneId, true);
                    for (AdColonyAdAvailabilityListener listener : availabilityListeners) {
                        listener.onAdColonyAdAvailabilityChange(true, zoneId);
                    }
                }
            }
        });
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static void pause() {
        if (activity == null) {
            throw new AdColonyException("AdColony is not configured");
        }
    }

    public static void resume(Activity activity) {
        AdColony.activity = activity;
    }
}
