/*
 * Stand-in for the AdColony SDK's rewarded video (com.jirbo.adcolony.AdColonyV4VCAd). show() starts
 * AdColonyFullscreen from the SDK's current activity and plays at once: started, reward (none when a test sets
 * skip), attempt finished.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.Intent;

public class AdColonyV4VCAd extends AdColonyAd {
    public static boolean skip;

    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        if (!Boolean.TRUE.equals(AdColony.available.get(zoneId))) {
            status = NO_FILL;
        } else {
            Activity activity = AdColony.activity;
            activity.startActivity(new Intent(activity, AdColonyFullscreen.class));
            if (listener != null) {
                listener.onAdColonyAdStarted(this);
            }
            for (AdColonyV4VCListener v4vcListener : AdColony.v4vcListeners) {
                v4vcListener.onAdColonyV4VCReward(new AdColonyV4VCReward(!skip));
            }
            status = skip ? SKIPPED : SHOWN;
        }
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
    }
}
