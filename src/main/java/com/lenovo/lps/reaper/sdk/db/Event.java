package com.lenovo.lps.reaper.sdk.db;

import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;
import com.lenovo.lps.reaper.sdk.network.NetworkChecker;

import java.util.Random;

/**
 * Entity mapped to table EVENT.
 */
public class Event {

    private Long id;
    private String packageName;
    private String appKey;
    private String category;
    private String action;
    private String label;
    private double value;
    private String appVersionName;
    private int appVersionCode;
    private String appChannel;
    private int prio;
    private int randomVal;
    private int sessionId;
    private int visits;
    private int logType;
    private long timestampEvent;
    private int networkStatus;
    private int netSubType;
    private String userIdClass;
    private String userId;
    private String params;

    /**
     * Shared by all events; gives the randomVal of new events.
     */
    private static final Random random = new Random();
    private ParamMap paramMap;

    public Event() {
    }

    public Event(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the EVENT column order. params goes through setParams so paramMap matches
     * it.
     */
    public Event(Long id, String packageName, String appKey, String category, String action, String label, double value, String appVersionName, int appVersionCode, String appChannel, int prio, int randomVal, int sessionId, int visits, int logType, long timestampEvent, int networkStatus, int netSubType, String userIdClass, String userId, String params) {
        this.id = id;
        this.packageName = packageName;
        this.appKey = appKey;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;
        this.appChannel = appChannel;
        this.prio = prio;
        this.randomVal = randomVal;
        this.sessionId = sessionId;
        this.visits = visits;
        this.logType = logType;
        this.timestampEvent = timestampEvent;
        this.networkStatus = networkStatus;
        this.netSubType = netSubType;
        this.userIdClass = userIdClass;
        this.userId = userId;
        setParams(params);
    }

    /**
     * The ParamMap is shared by reference, so changes through one event show in the other.
     */
    void copyFrom(Event other) {
        this.id = other.id;
        this.packageName = other.packageName;
        this.appKey = other.appKey;
        this.category = other.category;
        this.action = other.action;
        this.label = other.label;
        this.value = other.value;
        this.appVersionName = other.appVersionName;
        this.appVersionCode = other.appVersionCode;
        this.appChannel = other.appChannel;
        this.prio = other.prio;
        this.randomVal = other.randomVal;
        this.sessionId = other.sessionId;
        this.visits = other.visits;
        this.logType = other.logType;
        this.timestampEvent = other.timestampEvent;
        this.networkStatus = other.networkStatus;
        this.netSubType = other.netSubType;
        this.userIdClass = other.userIdClass;
        this.userId = other.userId;
        this.params = other.params;
        this.paramMap = other.paramMap;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public double getValue() {
        return value;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public int getPrio() {
        return prio;
    }

    public int getRandomVal() {
        return randomVal;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getVisits() {
        return visits;
    }

    public int getLogType() {
        return logType;
    }

    public long getTimestampEvent() {
        return timestampEvent;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    public int getNetSubType() {
        return netSubType;
    }

    public String getUserIdClass() {
        return userIdClass;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Once a ParamMap is set it takes precedence, and the stored string is rebuilt from it.
     */
    public String getParams() {
        return paramMap == null ? params : paramMap.toString();
    }

    public void setParams(String params) {
        this.params = params;
        // Parsed on every set; null clears the map as well.
        this.paramMap = params == null ? null : ParamMap.fromString(params);
    }

    public Event(String packageName, String appKey, String category, String action, String label,
                 double value, String appVersion, String channel, LogLevel prio, ParamMap params) {
        // id null lets the database assign one. prio is stored as the level's ordinal. randomVal
        // is in 0 to Integer.MAX_VALUE - 1, never negative. Session, visits, log type and sub type
        // start at 0, and the timestamp is the creation time.
        this(null, packageName, appKey, category, action, label, value, appVersion,
                ReaperConfig.getInstance().getVersionCode(), channel, prio.ordinal(), random.nextInt(Integer.MAX_VALUE),
                0, 0, 0, System.currentTimeMillis(), NetworkChecker.getNetworkType(), 0, null, null, null);
        // Set after this(), because passing a null params string there leaves paramMap null.
        this.paramMap = params;
    }

    /**
     * An event needs a category and an action, and a finite value.
     */
    public static boolean check(String category, String action, double value) {
        // TextUtils.isEmpty treats null and "" alike, so both are rejected. NaN and both
        // infinities are rejected too.
        return !TextUtils.isEmpty(category) && !TextUtils.isEmpty(action)
                && !Double.isNaN(value) && !Double.isInfinite(value);
    }

    public LogLevel getPriority() {
        // prio must be a LogLevel ordinal. Reordering LogLevel changes the meaning of stored rows,
        // and an out-of-range value throws ArrayIndexOutOfBoundsException.
        return LogLevel.values()[prio];
    }

    public ParamMap getParamMap() {
        return paramMap;
    }

    public void setParamMap(ParamMap paramMap) {
        this.paramMap = paramMap;
    }

    public String getParamName(int index) {
        return paramMap == null ? null : paramMap.getName(index);
    }

    public String getParamValue(int index) {
        return paramMap == null ? null : paramMap.getValue(index);
    }

    public String getExtraParamsWithString() {
        // Returns "" rather than null when there are no params.
        return paramMap == null ? "" : paramMap.getExtraString();
    }

    /**
     * The line handed to the system send service: the event's fields joined by tabs.
     */
    @Override
    public String toString() {
        // The field order here is the line format; reordering changes what the receiver reads in
        // each column.
        return TextUtils.join("\t", new Object[]{appKey, packageName, appVersionName, appVersionCode, appChannel,
                timestampEvent, category, action, label, value, prio, getParams()});
    }

}
