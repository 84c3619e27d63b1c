package com.galribex.common;

import android.util.Log;

public class AdLog
{
    private static final String TAG = "AdNative";
    /**
     * Base URL prefix for report requests. An empty value turns reporting off.
     */
    public static String reportParam = "";

    public static void setReport(String report)
    {
        reportParam = report;
    }

    public static void logDebug(String msg)
    {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg)
    {
        Log.i(TAG, msg);
    }

    public static void logError(String msg, Throwable e)
    {
        Log.e(TAG, msg, e);
    }
}
