/*
 * Records one analysis entry per send attempt. startAnalysis creates an Analysis keyed by the
 * current time, snapshots this app's received plus sent byte counters and stores it; endAnalysis
 * fills in the bytes used, end time and status and stores the same record again. setDao must be
 * called before either, and start must precede end, since end writes to the record start created.
 * Every public action except clearSuffix does nothing while analysis is disabled in
 * NetworkSettings, and canAnalyze tells callers whether a run is due.
 */
package com.lenovo.lps.reaper.sdk.report;

import android.net.TrafficStats;
import android.os.Process;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.AnalysisDao;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;
import com.lenovo.lps.reaper.sdk.network.NetworkChecker;

public final class AnalysisTracker {
    private static AnalysisTracker instance = new AnalysisTracker();

    private Analysis current = null;

    private AnalysisDao dao = null;

    private long startBytes = 0;

    private String suffix = null;

    public static AnalysisTracker getInstance() {
        return instance;
    }

    private String appendSuffix(String s) {
        return s + "|" + suffix;
    }

    private boolean isIntervalElapsed() {
        long now = System.currentTimeMillis();
        long last = ReaperConfig.getInstance().getLastAnalysisTime();
        // Four hours is 14,400,000 ms; with the last analysis at 1,000 ms, a current time of
        // 14,401,000 ms or later passes.
        return now - last >= 4 * 60 * 60 * 1000L;
    }

    /**
     * Sending is allowed on wifi, or off wifi when the wifi-only setting is off.
     */
    private boolean isSendAllowed() {
        return (NetworkChecker.isWifiConnected(ReaperConfig.getInstance().getContext())
                || (!NetworkChecker.isWifiConnected(ReaperConfig.getInstance().getContext())
                && !ReaperConfig.getInstance().isWifiOnly()));
    }

    // only network types 2 and 3 qualify
    private boolean isNetworkTypeValid() {
        return NetworkChecker.getNetworkType() == 2
                || NetworkChecker.getNetworkType() == 3;
    }

    public void endAnalysis(int status) {
        if (NetworkSettings.getInstance().isAnalysisEnabled()) {
            if (startBytes == 0) {
                startBytes = TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid());
            } else {
                // Example: counters at 5,000 bytes at start and 8,200 now give 3,200 bytes for
                // this attempt.
                current.setBytes(TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid()) - startBytes);
            }
            current.setEndTime(System.currentTimeMillis());
            current.setStatus(status);
            String rssi = current.getRssi();
            // The stored rssi becomes the original text, a bar, then the current suffix; value v
            // with suffix s gives v|s.
            current.setRssi(appendSuffix(rssi));
            dao.insertOrReplace(current);
        }
    }

    public void startAnalysis(int count, int networkType, String rssi) {
        if (NetworkSettings.getInstance().isAnalysisEnabled()) {
            current = new Analysis(String.valueOf(System.currentTimeMillis()));
            startBytes = TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid());
            current.setStartTime(System.currentTimeMillis());
            current.setCount(count);
            current.setNetworkType(networkType);
            current.setRssi(rssi);
            dao.insertOrReplace(current);
        }
    }


    public void setDao(AnalysisDao dao) {
        this.dao = dao;
    }

    public void attachSpecialFlag(Event event, String flag) {
        if (NetworkSettings.getInstance().isAnalysisEnabled()) {
            ParamMap paramMap = event.getParamMap();
            if (paramMap == null) {
                paramMap = new ParamMap();
                event.setParamMap(paramMap);
            }
            paramMap.putExtra("Specal_+_Flag", flag);
        }
    }


    /**
     * Ignored while analysis is disabled, so any earlier suffix stays in place.
     */
    public void setSuffix(String suffix) {
        if (NetworkSettings.getInstance().isAnalysisEnabled()) {
            this.suffix = suffix;
        }
    }

    public void clearSuffix() {
        suffix = null;
    }


    /**
     * All four checks must pass; the method is synchronized on the shared tracker instance.
     */
    public synchronized boolean canAnalyze() {
        return NetworkSettings.getInstance().isAnalysisEnabled() && isIntervalElapsed()
                && isSendAllowed() && isNetworkTypeValid();
    }
}
