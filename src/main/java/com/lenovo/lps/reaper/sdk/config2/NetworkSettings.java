package com.lenovo.lps.reaper.sdk.config2;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.logging.BackupHosts;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.FsrServerUrl;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;
import com.lenovo.lps.reaper.sdk.model.OtherAppInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The settings the config server gives (a JSON object of key to string value), each held by the
 * ConfigListener that knows its key, with their defaults until loaded.
 */
public final class NetworkSettings {
    private static final String TAG = "NetworkSettings";
    private static final NetworkSettings instance = new NetworkSettings();

    private final CompressConfig compressConfig = new CompressConfig();
    private final DispatchConfig dispatchConfig = new DispatchConfig();
    private final EventPriorityConfig eventPriorityConfig = new EventPriorityConfig();
    private final EventNotSendConfig eventNotSendConfig = new EventNotSendConfig();
    private final ServerUrlConfig serverUrlConfig = new ServerUrlConfig();
    private final ServerIpConfig serverIpConfig = new ServerIpConfig();
    private final AnalysisSendConfig analysisSendConfig = new AnalysisSendConfig();
    private final AdditionLogItemConfig additionLogItemConfig = new AdditionLogItemConfig();
    /**
     * Only listeners in this array are reset and offered keys on load; one left out keeps its
     * defaults. The last two exist only here.
     */
    private final ConfigListener[] listeners = {compressConfig, dispatchConfig, eventPriorityConfig,
            eventNotSendConfig, serverUrlConfig, serverIpConfig, analysisSendConfig, additionLogItemConfig,
            new SessionIntervalConfig(), new AppUpdateIntervalConfig()};

    private final ConcurrentLinkedQueue<OtherAppInfo> otherApps = new ConcurrentLinkedQueue<OtherAppInfo>();

    private NetworkSettings() {
    }

    public static NetworkSettings getInstance() {
        return instance;
    }

    /**
     * Fetches the settings from the config server. On any failure the current settings stay.
     */
    public void load() {
        HttpURLConnection connection = null;
        try {
            String url = ReaperConfig.getInstance().getConfigUrl();
            DebugLog.info(TAG, "load config: " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 30000 ms, so a stalled server ends in the catch below instead of
            // blocking the caller.
            connection.setConnectTimeout(getSocketTimeout());
            connection.setReadTimeout(getSocketTimeout());
            // Returns before apply, so no listener is reset and the settings from the last good
            // load stay.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DebugLog.warn(TAG, "config response: " + connection.getResponseCode());
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads until read returns -1 at end of stream; the whole body is held in memory
            // before parsing.
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                body.write(buf, 0, n);
            }
            // Malformed JSON throws here, before apply, so the current settings stay.
            apply(new JSONObject(body.toString("UTF-8")));
        } catch (UnknownHostException e) {
            // Only an unknown host is reported to ReaperConfig; every other failure is just
            // logged.
            ReaperConfig.getInstance().setUnknownHost(true);
            DebugLog.error(TAG, "config host unknown", e);
        } catch (Exception e) {
            DebugLog.error(TAG, "load config fail", e);
        } finally {
            // Runs on every path, including the early return on a non-200 response.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Every listener is reset first, so a key missing from this response falls back to its default
     * instead of keeping the value of an earlier load. Unknown keys are ignored, and a key claimed
     * by several listeners goes to all of them. optString passes non-string JSON values as their
     * string form. Synchronized so two loads cannot interleave their resets and sets.
     */
    private synchronized void apply(JSONObject settings) {
        for (ConfigListener listener : listeners) {
            listener.reset();
        }
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            for (ConfigListener listener : listeners) {
                if (listener.isKey(key)) {
                    listener.setValue(key, settings.optString(key));
                }
            }
        }
    }

    public String[] getReaperHosts() {
        return BackupHosts.hosts;
    }

    public String[] getConfigHosts() {
        return serverIpConfig.getIps();
    }

    public String getConfigHost() {
        return serverUrlConfig.getUrl();
    }

    public String getBaseUrl() {
        return FsrServerUrl.URL;
    }

    public boolean isCustomServerAllowed() {
        return true;
    }

    public boolean isAnalysisEnabled() {
        return analysisSendConfig.isEnabled();
    }

    public boolean isAdditionalInfoEnabled() {
        return additionLogItemConfig.isEnabled();
    }

    public boolean isExtendedInfo() {
        return additionLogItemConfig.isEnabled();
    }

    public boolean shouldCompress(int count) {
        return compressConfig.shouldCompress(count);
    }

    public boolean canBatch(int count) {
        return compressConfig.shouldCompress(count);
    }

    /**
     * In ms.
     */
    public int getSocketTimeout() {
        // 30 s.
        return 30 * 1000;
    }

    public int getTimeout() {
        return getSocketTimeout();
    }

    public long getMinEventCount(LogLevel level) {
        return dispatchConfig.getCount(level);
    }

    public boolean isReadyFor(LogLevel level) {
        return dispatchConfig.shouldDispatch(level);
    }

    public LogLevel getLevelFor(String event, String param) {
        return eventPriorityConfig.getPriorityLevel(event, param);
    }

    public boolean shouldSendEvent(String event, String param, double value) {
        return eventNotSendConfig.shouldSendEvent(event, param, value);
    }

    /**
     * The directory, ending in "/", where other apps' data files are relayed from; null before
     * the SDK is initialised.
     */
    public String getLocalFilePath() {
        Context context = ReaperConfig.getInstance().getContext();
        if (context == null) {
            return null;
        }
        // Created on each call if absent, so callers get a directory path.
        File dir = new File(context.getFilesDir(), "reaper_relay");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Other apps whose data this SDK relays from their own files directories.
     */
    public ConcurrentLinkedQueue<OtherAppInfo> getOtherAppQueue() {
        return otherApps;
    }

    /**
     * -1: no level from the server, the app's service mode decides.
     */
    public int getNetworkLevel() {
        return -1;
    }
}
