/*
 * Builds the endpoint addresses the SDK posts to, choosing between a primary base URL and randomly
 * picked backup hosts. Each URL getter first refreshes its host from NetworkSettings and rebuilds
 * its cached string or URI only when the cache no longer contains that host, so callers get a URL
 * for the current host without rebuilding on every call. init must run first: it reads the
 * manifest custom server and sets the overseas flag and starting base URL. setUseBackupHost
 * switches the config, didsync, appparams and statis getters between the single config host and
 * the random backup list.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;
import com.lenovo.lps.reaper.sdk.logging.AnalyticsLogger;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.HostList;
import com.lenovo.lps.reaper.sdk.logging.ServerAddresses;

import java.net.URI;
import java.util.Random;

final class ServerConfig {
    /**
     * Built-in fallback lists, used when the host arrays from NetworkSettings can't be indexed,
     * for example when they are empty or null.
     */
    private static final String[] hosts = HostList.hosts;
    private static final String[] backupHosts = ServerAddresses.hosts;
    private String baseUrl;
    private URI postUri;
    private URI reportUri;
    private URI backupPostUri;
    private URI backupReportUri;
    private String randomHost;
    private String primaryConfigUrl;
    private String backupConfigUrl;
    private String primaryDidSyncUrl;
    private String backupDidSyncUrl;
    private Context context;

    private String backupHost;
    private String configHost;
    private String customServer;
    private String messageUrl;
    private String allMessageUrl;
    /**
     * Set only by init when the manifest names a custom server; it makes the message URLs build on
     * baseUrl.
     */
    private boolean hasCustomServer;
    private boolean overseas = false;
    private boolean useBackupHost = false;
    /**
     * Once set by setOverrideServer this stays true, and the override then wins over every other
     * base URL source.
     */
    private boolean hasOverrideServer = false;
    private String overrideServer = null;

    private String primaryAppParamsUrl;
    private String backupAppParamsUrl;

    private String primaryStatisUrl;
    private String backupStatisUrl;

    /**
     * Example: with config host H, the first call builds H followed by /reaper/server/config2;
     * later calls reuse it until NetworkSettings returns a host the cached string doesn't contain.
     */
    private String getPrimaryConfigUrl() {
        resolveConfigHost();
        if (primaryConfigUrl == null || !primaryConfigUrl.contains(configHost)) {
            primaryConfigUrl = new StringBuilder(configHost).append("/reaper/server/config2").toString();
        }
        return primaryConfigUrl;
    }

    /**
     * Backup variants pick a random config host on every call, so the cached URL is rebuilt
     * whenever the pick differs from the one it holds.
     */
    private String getBackupConfigUrl() {
        pickBackupHost();
        if (backupConfigUrl == null || !backupConfigUrl.contains(backupHost)) {
            backupConfigUrl = new StringBuilder(backupHost).append("/reaper/server/config2").toString();
        }
        return backupConfigUrl;
    }

    private String getPrimaryDidSyncUrl() {
        resolveConfigHost();
        if (primaryDidSyncUrl == null || !primaryDidSyncUrl.contains(configHost)) {
            primaryDidSyncUrl = new StringBuilder(configHost).append("/reaper/server/didsync").toString();
        }
        return primaryDidSyncUrl;
    }

    private String getBackupDidSyncUrl() {
        pickBackupHost();
        if (backupDidSyncUrl == null || !backupDidSyncUrl.contains(backupHost)) {
            backupDidSyncUrl = new StringBuffer(backupHost).append("/reaper/server/didsync").toString();
        }
        return backupDidSyncUrl;
    }

    private String getPrimaryAppParamsUrl() {
        resolveConfigHost();
        if (primaryAppParamsUrl == null || !primaryAppParamsUrl.contains(configHost)) {
            primaryAppParamsUrl = new StringBuilder(configHost).append("/reaper/server/appparams").toString();
        }
        return primaryAppParamsUrl;
    }

    private String getBackupAppParamsUrl() {
        pickBackupHost();
        if (backupAppParamsUrl == null || !backupAppParamsUrl.contains(backupHost)) {
            backupAppParamsUrl = new StringBuffer(backupHost).append("/reaper/server/appparams").toString();
        }
        return backupAppParamsUrl;
    }

    private String getPrimaryStatisUrl() {
        resolveConfigHost();
        if (primaryStatisUrl == null || !primaryStatisUrl.contains(configHost)) {
            primaryStatisUrl = new StringBuilder(configHost).append("/reaper/server/statis").toString();
        }
        return primaryStatisUrl;
    }

    private String getBackupStatisUrl() {
        pickBackupHost();
        if (backupStatisUrl == null || !backupStatisUrl.contains(backupHost)) {
            backupStatisUrl = new StringBuffer(backupHost).append("/reaper/server/statis").toString();
        }
        return backupStatisUrl;
    }


    /**
     * A new random pick is made on every call. An empty array makes nextInt throw, and a null
     * array throws when its length is read; both cases fall back to the static list.
     */
    private void pickRandomHost() {
        String[] hosts = NetworkSettings.getInstance().getReaperHosts();
        try {
            randomHost = hosts[new Random().nextInt(hosts.length)];
        } catch (Exception ex) {
            randomHost = ServerConfig.hosts[new Random().nextInt(ServerConfig.hosts.length)];
        }
    }

    /**
     * Later assignments win: NetworkSettings gives the default, a manifest custom server replaces
     * it only when NetworkSettings allows custom servers, and a non-empty override replaces both.
     */
    private void resolveBaseUrl() {
        baseUrl = NetworkSettings.getInstance().getBaseUrl();
        if (NetworkSettings.getInstance().isCustomServerAllowed()) {
            if (!TextUtils.isEmpty(customServer)) {
                baseUrl = customServer;
            }
        }
        if (hasOverrideServer && !TextUtils.isEmpty(overrideServer))
        {
            baseUrl = overrideServer;
        }
    }


    private void pickBackupHost() {
        String[] hosts = NetworkSettings.getInstance().getConfigHosts();
        try {
            backupHost = hosts[new Random().nextInt(hosts.length)];
        } catch (Exception ex) {
            backupHost = ServerConfig.backupHosts[new Random().nextInt(ServerConfig.backupHosts.length)];
        }
    }

    /**
     * Called by every primary getter, so the host set in init is replaced by the NetworkSettings
     * value on the first lookup.
     */
    private void resolveConfigHost() {
        configHost = NetworkSettings.getInstance().getConfigHost();
    }

    public URI getPostUri() {
        resolveBaseUrl();//保证base url是最新的
        // The URI is recreated only when the base URL changed, so repeated posts to the same
        // server reuse one object.
        if (postUri == null || !postUri.toString().contains(baseUrl)) {
            postUri = URI.create(new StringBuilder(baseUrl).append("/reaper/server/post3").toString());
        }
        return postUri;
    }

    /**
     * The try covers the whole method, so any failure, such as the package lookup throwing, is
     * logged and leaves the fields after it at their previous values.
     */
    public void init(Context context) {
        try {
            this.context = context;
            overseas = ReaperConfig.getInstance().isOverseas();
            ApplicationInfo appInfo = null;
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled; without it the manifest custom
            // server would never be read.
            appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                customServer = appInfo.metaData.getString("lenovo:customReaperServer");
            }
            // An empty manifest value counts as no custom server, so the regional default base is
            // used.
            if (customServer != null && customServer.length() > 0) {
                hasCustomServer = true;
                baseUrl = customServer;
                AnalyticsLogger.logInfo("config: customReaperServer=" + baseUrl);
            } else {
                baseUrl = overseas ? "http://fsr.example" : "http://fsr.main.example";

            }
            configHost = overseas ? "http://config.fsr.example" : "http://config.fsr.main.example";
        } catch (Exception ex) {
            DebugLog.error("SDKConfig", ex.getMessage(), ex);
        }
    }

    /**
     * Null or empty hosts are ignored, leaving any earlier override in place.
     */
    public void setOverrideServer(String host) {
        if (!TextUtils.isEmpty(host)) {
            hasOverrideServer = true;
            overrideServer = host;
        }
    }

    public void setUseBackupHost(boolean useBackupHost) {
        this.useBackupHost = useBackupHost;
    }

    /**
     * A fresh random host is picked first, so successive calls may return URIs for different
     * hosts.
     */
    public URI getBackupPostUri() {
        pickRandomHost();
        if (backupPostUri == null || !backupPostUri.toString().contains(randomHost)) {
            backupPostUri = URI.create(new StringBuilder(randomHost).append("/reaper/server/post3").toString());
        }
        return backupPostUri;
    }

    public URI getReportUri() {
        resolveBaseUrl();
        if (reportUri == null || !reportUri.toString().contains(baseUrl)) {
            reportUri =
                    URI.create(new StringBuilder(baseUrl).append("/reaper/server/report3").toString());
        }
        return reportUri;
    }

    public URI getBackupReportUri() {
        pickRandomHost();
        if (backupReportUri == null || !backupReportUri.toString().contains(randomHost)) {
            backupReportUri =
                    URI.create(new StringBuilder(randomHost).append("/reaper/server/report3").toString());
        }
        return backupReportUri;
    }

    /**
     * The flag is read at call time, so switching it takes effect on the next call.
     */
    public String getConfigUrl() {
        return useBackupHost ? getBackupConfigUrl() : getPrimaryConfigUrl();
    }

    /**
     * Unlike the host-based getters, this URL is built once and never refreshed, so later host or
     * override changes don't reach it; with a custom server it uses whatever baseUrl holds at the
     * first call.
     */
    public String getMessageUrl() {
        if (messageUrl != null) {
            return messageUrl;
        }
        if (hasCustomServer) {
            messageUrl = new StringBuilder(baseUrl).append("/reaper/server/message2").toString();
        } else {
            messageUrl =
                    new StringBuilder(overseas ? "http://fsr.example" : "http://mfsr.main.example")
                            .append("/reaper/server/message2")
                            .toString();
        }
        return messageUrl;
    }

    /**
     * Cached on first use in the same way as the message URL.
     */
    public String getAllMessageUrl() {
        if (allMessageUrl != null) {
            return allMessageUrl;
        }
        if (hasCustomServer) {
            allMessageUrl = new StringBuilder(baseUrl).append("/reaper/server/allmessage").toString();
        } else {
            allMessageUrl =
                    new StringBuilder(overseas ? "http://fsr.example" : "http://mfsr.main.example")
                            .append("/reaper/server/allmessage")
                            .toString();
        }
        return allMessageUrl;
    }

    public String getDidSyncUrl() {
        return useBackupHost ? getBackupDidSyncUrl() : getPrimaryDidSyncUrl();
    }

    public String getAppParamsUrl() {
        return useBackupHost ? getBackupAppParamsUrl() : getPrimaryAppParamsUrl();
    }

    public String getStatisUrl() {
        return useBackupHost ? getBackupStatisUrl() : getPrimaryStatisUrl();
    }
}
