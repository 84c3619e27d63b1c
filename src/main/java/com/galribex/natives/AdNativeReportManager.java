package com.galribex.natives;

import android.net.Uri;

import com.galribex.common.AdLog;
import com.galribex.config.Ration;
import com.galribex.interfaces.AdNativeInterface;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AdNativeReportManager
{
    private final AdNativeManager adNativeManager;
    private AdNativeInterface nativeInterface;

    public AdNativeReportManager(AdNativeManager adNativeManager)
    {
        this.adNativeManager = adNativeManager;
    }

    public void setNativeInterface(AdNativeInterface nativeInterface)
    {
        this.nativeInterface = nativeInterface;
    }

    public AdNativeInterface getNativeInterface()
    {
        return nativeInterface;
    }

    /**
     * No-op until setNativeInterface has been called. adType is not passed on.
     */
    public void notifyReceiveAd(int adType, List<NativeAdInfo> adInfos)
    {
        if (nativeInterface != null)
            nativeInterface.onReceivedAd(adInfos);
    }

    public void notifyFailedAd(String msg)
    {
        if (nativeInterface != null)
            nativeInterface.onFailedReceivedAd(msg);
    }

    public void notifyStatusChanged(int status)
    {
        if (nativeInterface != null)
            nativeInterface.onAdStatusChanged(status);
    }

    public void notifyRequest(Ration ration)
    {
        report(AdLog.reportParam, "/request?key=" + Uri.encode(adNativeManager.keyAdView)
                + "&type=" + ration.type + "&name=" + Uri.encode(ration.name));
    }

    public void appReport(String keyAdView, String report)
    {
        report(report, "/app?key=" + Uri.encode(keyAdView));
    }

    private void report(String report, String path)
    {
        // A null or empty base URL skips the report entirely.
        if (report == null || report.length() == 0)
            return;
        final String url = report + path;
        // Runs on the scheduler, off the caller's thread. Only the status is logged, and failures
        // are only logged.
        adNativeManager.scheduler.execute(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    AdLog.logDebug("report " + url + ": " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    AdLog.logError("report failed: " + url, e);
                }
            }
        });
    }
}
