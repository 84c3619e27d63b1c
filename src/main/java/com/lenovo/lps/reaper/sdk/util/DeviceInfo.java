package com.lenovo.lps.reaper.sdk.util;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.logging.CommonUtils;

import java.util.TimeZone;

/**
 * Hardware attributes of the device.
 */
public final class DeviceInfo {
    private final DisplayMetrics metrics;

    public DeviceInfo() {
        Context context = ReaperConfig.getInstance().getContext();
        // Without a context the metrics are an empty DisplayMetrics. Its dpi of 0 makes
        // getScreenSize return 0, and the density is 0.
        metrics = context == null ? new DisplayMetrics() : context.getResources().getDisplayMetrics();
    }

    /**
     * The "Hardware" line of /proc/cpuinfo.
     */
    public String getCpuModel() {
        return CommonUtils.execCommandFiltered("cat /proc/cpuinfo", "hardware");
    }

    public int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModelInfo() {
        return Build.MODEL;
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * When the device booted, in ms since the epoch.
     */
    public long getRootTime() {
        // Wall clock minus the time since boot, e.g. now at 1000000 ms and 300000 ms since boot
        // gives 700000. Setting the clock moves the result.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * The screen's diagonal in inches.
     */
    public double getScreenSize() {
        // Keeps the divisions below from dividing by a zero dpi.
        if (metrics.xdpi <= 0 || metrics.ydpi <= 0) {
            return 0;
        }
        double w = metrics.widthPixels / metrics.xdpi;
        double h = metrics.heightPixels / metrics.ydpi;
        // Rounded to one decimal. For example, 1080 px at 400 dpi is 2.7 in and 1920 px at 400 dpi
        // is 4.8 in; sqrt(7.29 + 23.04) ≈ 5.507 gives 5.5.
        return Math.round(Math.sqrt(w * w + h * h) * 10) / 10.0;
    }

    public int getScreenDensity() {
        return metrics.densityDpi;
    }
}
