/*
 * Builds a fixed initial event from the report interval figures and device details instead of
 * taking one from the caller, then saves and sends it through the inherited EventSaveTask flow.
 * run calls getEvent, so a context must be set first; the package name and the interval are read
 * through it.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.model.ReportInterval;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;
import com.lenovo.lps.reaper.sdk.util.DeviceInfo;
import com.lenovo.lps.reaper.sdk.util.ReportIntervalProvider;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;

public final class InitialEventTask extends EventSaveTask {
    /**
     * Shared by all instances, created the first time any instance builds its event and reused
     * after that.
     */
    private static DeviceInfo deviceInfo = null;
    private Context context;

    public InitialEventTask() {
        this(false);
    }

    public InitialEventTask(boolean forced) {
        super(forced);
    }

    protected Event getEvent() {
        // Value and total default to 0, and only positive figures replace them. For example, an
        // interval value of -5 is sent as "0".
        long value = 0;
        long total = 0;
        ReportInterval interval = ReportIntervalProvider.getInstance().getInterval(context);
        if (interval != null) {
            if (interval.getValue() > 0) {
                value = interval.getValue();
            }

            if (interval.getTotal() > 0) {
                total = interval.getTotal();
            }
        }
        LogLevel level = NetworkSettings.getInstance().getLevelFor("__INITIAL__", "initial");
        // Any configured level other than LV0 becomes LV0, while a null level stays null and is
        // passed to the event as is.
        if (level != null && level.ordinal() != LogLevel.LV0.ordinal()) {
            level = LogLevel.LV0;
        }
        ReaperConfig config = ReaperConfig.getInstance();

        if (null == deviceInfo) {
            deviceInfo = new DeviceInfo();
        }

        ParamMap attr = new ParamMap();
        attr.putExtra("cm", deviceInfo.getCpuModel());
        attr.putExtra("cc", String.valueOf(deviceInfo.getCpuCount()));
        attr.putExtra("maf", deviceInfo.getManufacturer());

        attr.putExtra("mif", deviceInfo.getModelInfo());

        attr.putExtra("tm", deviceInfo.getTimeZone());

        attr.putExtra("rt", String.valueOf(deviceInfo.getRootTime()));

        attr.putExtra("ss", String.valueOf(deviceInfo.getScreenSize()));

        attr.putExtra("sss", String.valueOf(deviceInfo.getScreenDensity()));

        // The interval value goes in as text in the value slot, and the total goes in as a number.
        return new Event(context.getPackageName(), config.getAppKey(),
                "__INITIAL__", "initial", String.valueOf(value),
                total, config.getAppVersion(), config.getChannel(), level,
                attr);
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
