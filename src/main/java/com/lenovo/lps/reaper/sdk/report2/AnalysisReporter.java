/*
 * Builds a text line for each event, joins the lines into one body and posts it over HTTP to the
 * report server, deflating the body when asked. postEvents clears the shared buffer, filters
 * events by another app's report mode, formats each kept event with buildEventLine and hands the
 * UTF-8 bytes to sendBytes. sendBytes picks the endpoint, reuses one lazily built HttpPost and one
 * params object set up by initClient, and runs a fresh client on each call. When the host can't be
 * resolved, handleUnknownHost may switch the next send to the IP-based URIs; that state is held in
 * useIpAddress and reset after each request gets a response.
 */
package com.lenovo.lps.reaper.sdk.report2;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.EventData;
import com.lenovo.lps.reaper.sdk.model.OtherAppInfo;
import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;
import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.logging.AnalyticsLogger;
import com.lenovo.lps.reaper.sdk.logging.CommonUtils;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.network.NetworkChecker;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AnalysisReporter {
    private HttpPost httpPost = null;
    private HttpParams httpParams = null;

    /**
     * The buffer is static, so every instance shares it; postEvents clears it before each batch.
     */
    private static final StringBuilder buffer = new StringBuilder(4096);

    /**
     * Zero retries, and requests that were already sent are not retried.
     */
    private static final DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
            0, false);
    /**
     * Set after a host lookup failure so the next send goes to the IP URIs; cleared once any
     * request gets a response.
     */
    private boolean useIpAddress = false;
    /**
     * Time of the last domain detect event, null until the first one; it limits detect events to
     * at most one per minute.
     */
    private Long lastDetectTime;

    /**
     * Throws when no application token is configured, so the whole batch fails before anything is
     * sent.
     */
    private String buildEventLine(final EventData event, OtherAppInfo otherAppInfo) throws Exception {
        ReaperConfig config = ReaperConfig.getInstance();

        String appToken = config.getApplicationToken();
        if (appToken == null) {
            throw new Exception("applicationToken is error.");
        }
        String backupPassword = config.getBackupPassword();
        String appKey = event.getAppKey();
        int versionCode = event.getVersionCode();
        String sdkinfo = config.getSdkInfo();
        String androidId = config.getAndroidId();
        String currentChannelId = event.getChannelId();
        // For another app, its token, key and version replace the host app's. A game also supplies
        // the channel and appends "_" plus its verify token to the backup password, while a
        // non-game uses the host app's token as the channel.
        if(otherAppInfo!=null){
            appToken = otherAppInfo.getAppToken();
            appKey = otherAppInfo.getAppKey();
            versionCode = otherAppInfo.getVersionCode();
            if(otherAppInfo.isGame()){
                currentChannelId = otherAppInfo.getChannelId();
                backupPassword += "_"+otherAppInfo.getVerifyToken();
            }else{
                currentChannelId = config.getApplicationToken();
            }
        }

        String appver = config.getAppVersion();
        String hardwareId = config.getHardwareId();

        int recordAppKey = event.getRecordAppKey();
        int paramCount = event.getParamCount();
        // When additional info is off, the IMEI, IMSI, MAC address, operator, cell, location and
        // serial fields go out as empty strings.
        boolean extended = NetworkSettings.getInstance().isAdditionalInfoEnabled();
        String line = String
                .format(Locale.CHINA,
                        "",
                        "KLog",
                        backupPassword,
                        sdkinfo,
                        androidId,
                        appToken,
                        appKey,
                        versionCode,
                        currentChannelId,
                        appver,
                        extended ? config.getImei() : "",
                        extended ? config.getImsi() : "",
                        config.getDeviceModel(),
                        config.getOsVersion(),
                        hardwareId,
                        recordAppKey,
                        event.getEventId(),
                        event.getTimestamp(),
                        event.getSessionCount(),
                        CommonUtils.urlEncode(event.getSessionId()),
                        CommonUtils.urlEncode(event.getUserId()),
                        CommonUtils.urlEncode(event.getCategory()),
                        CommonUtils.urlEncode(event.getAction()),
                        CommonUtils.urlEncode(event.getLabel()),
                        event.getValue(),
                        CommonUtils.urlEncode(event.getParamName(1)),
                        CommonUtils.urlEncode(event.getParamValue(1)),
                        CommonUtils.urlEncode(event.getParamName(2)),
                        CommonUtils.urlEncode(event.getParamValue(2)),
                        CommonUtils.urlEncode(event.getParamName(3)),
                        CommonUtils.urlEncode(event.getParamValue(3)),
                        CommonUtils.urlEncode(event.getParamName(4)),
                        CommonUtils.urlEncode(event.getParamValue(4)),
                        CommonUtils.urlEncode(event.getParamName(5)),
                        CommonUtils.urlEncode(event.getParamValue(5)),
                        paramCount,
                        event.getNetworkType(),
                        // checksum over record key and parameter count
                        recordAppKey ^ paramCount ^ 0x132df79,
                        extended ? config.getMacAddress() : "",
                        extended ? config.getOperator() : "",
                        extended ? config.getCellInfo() : "",
                        extended ? config.getLocation() : "", event.getPriority(), extended ? config.getSerialNumber() : "", event.getExtraInfo());
        return line;
    }

    /**
     * The params and the POST object are built once and then reused, so the socket timeout is read
     * only on the first call.
     */
    private void initClient() {
        if (httpParams == null) {
            httpParams = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParams, NetworkSettings.getInstance()
                    .getSocketTimeout());
        }
        if (httpPost == null) {
            httpPost = new HttpPost();
            httpPost.addHeader("Connection", "close");
        }
    }

    private void handleUnknownHost(String host) {
        // A null or empty host leaves all state untouched.
        if (host == null || host.length() == 0)
            return;
        DebugLog.info("EventReportHandler", "processUnknownHostException.");
        try {
            if (NetworkChecker.isConnected()) {
                // If this lookup throws, the catch logs it, and useIpAddress stays as it was.
                InetAddress.getByName("");
                // Detect events are limited to one per 60000 ms: a second failure 30 s after the
                // first tracks no new event and does not set the flag.
                if (lastDetectTime == null
                        || System.currentTimeMillis() - lastDetectTime > 60000) {
                    AnalyticsTracker.getInstance().trackDomainDetectEvent(host);
                    lastDetectTime = System.currentTimeMillis();
                    useIpAddress = true;
                }
            }
        } catch (IOException e) {
            DebugLog.error("EventReportHandler",
                    "Exception when processUnknownHostException", e);
        }
    }

    private void sendBytes(byte[] bytes, boolean needCompress, OtherAppInfo otherAppInfo)
            throws ClientProtocolException, IOException {
        // An empty body returns without making a request, and callers see this as success.
        if (bytes == null || bytes.length == 0)
            return;
        DebugLog.info("EventReportHandler", "reportWithIP: " + useIpAddress);
        initClient();
        ReaperConfig config = ReaperConfig.getInstance();

        ByteArrayEntity entity;

        // A compressed body goes to the game compress endpoint for a game; otherwise it goes to
        // the compress URI, by host name or by IP according to useIpAddress.
        if (needCompress) {
            byte[] compressed = CommonUtils.deflate(bytes);
            DebugLog.info("EventReportHandler",
                    "bytes length after compress: " + compressed.length);
            entity = new ByteArrayEntity(compressed);
            if(otherAppInfo!=null&&otherAppInfo.isGame()){
                httpPost.setURI(URI.create("https://gr.stats.example/reaper/server/gameCompress?appKey="+otherAppInfo.getAppToken()));
            }else{
                httpPost.setURI(useIpAddress ? config.getCompressReportIpUri() : config.getCompressReportUri());
                // The header is removed first because httpPost is reused, so repeated sends don't
                // stack APPTOKEN values.
                httpPost.removeHeaders("APPTOKEN");
                httpPost.addHeader("APPTOKEN", ReaperConfig.getInstance().getApplicationToken());
            }
        } else {
            DebugLog.info("EventReportHandler", "no compress: " + bytes.length);
            entity = new ByteArrayEntity(bytes);
            if(otherAppInfo!=null&&otherAppInfo.isGame()){
                httpPost.setURI(URI.create("https://gr.stats.example/reaper/server/game?appKey="+otherAppInfo.getAppToken()));
            }else{
                httpPost.setURI(useIpAddress ? config.getReportIpUri() : config.getReportUri());
            }
        }
        entity.setContentType("binary/octet-stream");
        httpPost.setEntity(entity);
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        try {
            DebugLog.info("EventReportHandler", httpPost.getURI().toString());
            client.setHttpRequestRetryHandler(retryHandler);
            HttpResponse response = client.execute(httpPost);
            // Cleared as soon as any response arrives, before the status check, so the next send
            // goes back to the host-name URI.
            useIpAddress = false;
            // Any status other than 200 becomes an IOException, which postEvents reports as a
            // failure.
            if (response.getStatusLine().getStatusCode() != 200)
                throw new IOException("response is not ok!");
        } catch (UnknownHostException e) {
            // A lookup failure while already on the IP URI skips detection; in both cases the
            // exception is passed on to the caller.
            if (!useIpAddress)
                handleUnknownHost(httpPost.getURI().getHost());
            throw e;
        } finally {
            // Each call builds its own client and shuts down that client's connection manager, so
            // no connection outlives the call.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns the full input length on success, including events skipped by the filter, and 0 on
     * null input or any failure.
     */
    public int postEvents(final EventData[] eventData, OtherAppInfo otherAppInfo) {
        DebugLog.debug("EventReportHandler", "in postEvents");

        if (eventData == null)
            return 0;
        try {
            AnalyticsLogger.logStatus(eventData.length + " event(s) is(are) reporting");

            buffer.delete(0, buffer.length());

            // Compression is first decided from the batch size and the current network.
            boolean needCompress = NetworkSettings.getInstance().shouldCompress(eventData.length);

            int count = 0;
            for (EventData ed : eventData) {
                // With another app, report mode 0 drops "__PAGEVIEW__" events and mode 1 keeps
                // only them; for example, 5 events with 2 page views under mode 1 send 2 lines and
                // still return 5.
                if (otherAppInfo != null
                        && ((otherAppInfo.getReportMode() == 0 && ed.getCategory().equals("__PAGEVIEW__"))
                        || (otherAppInfo.getReportMode() == 1 && !ed.getCategory().equals("__PAGEVIEW__")))) {
                    continue;
                }
                count++;
                buffer.append(buildEventLine(ed, otherAppInfo));
                buffer.append("\n");
            }
            String string = buffer.toString();
            DebugLog.info("EventReportHandler", string);
            DebugLog.info("EventReportHandler", "events length: " + buffer.length());

            // Another app's batch with more than one kept line is always compressed, whatever the
            // network thresholds say.
            if(otherAppInfo != null && count > 1){
                needCompress = true;
            }
            sendBytes(string.getBytes("UTF-8"), needCompress, otherAppInfo);
            DebugLog.info("EventReportHandler", "post finished.");
            AnalyticsLogger.logStatus(eventData.length + " event(s) report success");
            return eventData.length;
        } catch (Exception e) {
            DebugLog.error("EventReportHandler",
                    "Exception when post events. " + e.getMessage(), e);
            AnalyticsLogger.logWarning(eventData.length + " event(s) report fail: " + e.getMessage());
            return 0;
        }
    }
}
