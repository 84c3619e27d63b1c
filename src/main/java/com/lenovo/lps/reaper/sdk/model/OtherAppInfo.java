package com.lenovo.lps.reaper.sdk.model;

/**
 * Another app whose analytics data this SDK relays. Games carry a suffix on the product name;
 * type 0 relays all but page views, type 1 only page views.
 */
public final class OtherAppInfo {
    /**
     * Several getters are aliases over one field: getAppToken reads appKey, getChannelId reads
     * channel, isGame reads gameApp, getVerifyToken reads suffix, and getReportMode reads type. A
     * setter changes both names.
     */
    private String appKey;
    private String packageName;
    private String channel;
    private String appName;
    private String versionName;
    private int versionCode;
    private int dataCode;
    private boolean standAlone;
    private String dataDir;
    private boolean gameApp = false;
    private String suffix;
    private int type = 0;

    public String getAppKey() {
        return appKey;
    }

    /**
     * Same value as getAppKey.
     */
    public String getAppToken() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelId() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getDataCode() {
        return dataCode;
    }

    public void setDataCode(int dataCode) {
        this.dataCode = dataCode;
    }

    public boolean isStandAlone() {
        return standAlone;
    }

    public void setStandAlone(boolean standAlone) {
        this.standAlone = standAlone;
    }

    public String getDataDir() {
        return dataDir;
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

    public boolean isGameApp() {
        return gameApp;
    }

    public boolean isGame() {
        return gameApp;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Same value as getSuffix.
     */
    public String getVerifyToken() {
        return suffix;
    }

    public int getType() {
        return type;
    }

    public int getReportMode() {
        return type;
    }

    @Override
    public String toString() {
        return "OtherAppInfo [appKey=" + appKey + ", packageName=" + packageName + ", channel=" + channel
                + ", appName=" + appName + ", versionName=" + versionName + ", versionCode=" + versionCode
                + ", dataCode=" + dataCode + ", standAlone=" + standAlone + ", dataDir=" + dataDir + "]";
    }
}
