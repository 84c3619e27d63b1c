/*
 * Restores a device id assigned earlier by reading it from the system settings and from a file on
 * external storage, and hands both values to the config. It runs only when the config reports the
 * id as readable, and it marks the id as read whether or not either source had a value.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.logging.CommonUtils;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.DidPath;

import java.io.UnsupportedEncodingException;

public final class ReadAssignedDeviceIdTask implements Runnable {
    private static final String LOG_TAG = "ReadAssignedDeviceIdTask";

    /**
     * Both sources are read every time, and the config gets both values even when one is null. For
     * example, a null settings value and a card value of "abc" pass (null, "abc"). Returns true
     * when at least one source was found.
     */
    private boolean restoreAssignedDeviceId() {
        String fromSettings = readDeviceIdFromSettings();
        String fromSdCard = readDeviceIdFromSdCard();

        if (fromSettings != null || fromSdCard != null) {
            ReaperConfig.getInstance()
                    .setAssignedDeviceId(fromSettings, fromSdCard);
            ReaperConfig.getInstance().markDeviceIdRead();

            return true;
        } else {
            ReaperConfig.getInstance().markDeviceIdRead();

            return false;
        }
    }

    private String readDeviceIdFromSettings() {
        String deviceId = Settings.System.getString(ReaperConfig.getInstance()
                        .getContext().getContentResolver(),
                "ReaperAssignedDeviceId");
        DebugLog.info(LOG_TAG, "read device id from system settings: "
                + deviceId);

        return deviceId;
    }

    /**
     * Returns null without touching the file when storage permission is missing, and also when the
     * read gives no bytes. UTF-8 is a charset Java always supports, so the catch is not reached in
     * practice.
     */
    private String readDeviceIdFromSdCard() {
        String deviceId = null;

        if (!ReaperConfig.getInstance().hasStoragePermission()) {
            DebugLog.info(LOG_TAG, "have no external storage permission.");
        } else {
            String file = DidPath.getDidPath();

            byte[] bytes = CommonUtils.readSdCardFile(file);
            if (bytes != null) {
                try {
                    deviceId = new String(bytes, "UTF-8");
                    DebugLog.info("ReadAssignedDeviceIdTask", "read device id from sd card: " + deviceId);
                } catch (UnsupportedEncodingException e) {
                }
            }
        }

        return deviceId;
    }

    public void run() {
        if (ReaperConfig.getInstance().isDeviceIdReadable()) {
            restoreAssignedDeviceId();
        }
    }
}
