package com.jalreza.common;

public class Log {
    /**
     * All messages share one tag, so a single logcat filter shows them.
     */
    private static final String TAG = "BellevioVideoReward";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void d(Throwable e) {
        // The message is the exception's text, and the full stack trace follows it.
        android.util.Log.d(TAG, String.valueOf(e), e);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(Throwable e) {
        android.util.Log.e(TAG, String.valueOf(e), e);
    }
}
