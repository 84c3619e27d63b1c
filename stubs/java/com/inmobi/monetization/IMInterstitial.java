/*
 * Stand-in for the InMobi SDK's interstitial (com.inmobi.monetization.IMInterstitial). loadInterstitial() fills
 * at once (a test sets noFill for no fill); show() plays at once: shown, reward (none when a test sets skip),
 * dismissed.
 */
package com.inmobi.monetization;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class IMInterstitial {
    public enum State {
        INIT, READY
    }

    public static boolean noFill;
    public static boolean skip;

    private final Activity activity;
    private final String propertyId;
    private Map<String, String> requestParams;
    private IMInterstitialListener listener;
    private IMIncentivisedListener incentivisedListener;
    private State state = State.INIT;

    public IMInterstitial(Activity activity, String propertyId) {
        this.activity = activity;
        this.propertyId = propertyId;
    }

    /**
     * Kept but never read here; the InMobi SDK sends these parameters with its ad requests.
     */
    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public void setIMIncentivisedListener(IMIncentivisedListener listener) {
        this.incentivisedListener = listener;
    }

    public State getState() {
        return state;
    }

    public void loadInterstitial() {
        if (noFill) {
            listener.onInterstitialFailed(this, IMErrorCode.NO_FILL);
        } else {
            state = State.READY;
            listener.onInterstitialLoaded(this);
        }
    }

    public void show() {
        if (state != State.READY) {
            return;
        }
        state = State.INIT;
        listener.onShowInterstitialScreen(this);
        if (!skip && incentivisedListener != null) {
            incentivisedListener.onIncentCompleted(this, new HashMap<Object, Object>());
        }
        listener.onDismissInterstitialScreen(this);
    }
}
