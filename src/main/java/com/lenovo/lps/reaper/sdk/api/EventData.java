package com.lenovo.lps.reaper.sdk.api;

/**
 * One event read from an old-format file. Its parameters are those of a ParamMap.
 */
public final class EventData {
    private final long eventId;
    private final String appKey;
    private final int versionCode;
    private final String channelId;
    private final int recordAppKey;
    private final long timestamp;
    private final int sessionCount;
    private final String sessionId;
    private final String userId;
    private final String category;
    private final String action;
    private final String label;
    private final double value;
    private final ParamMap params;
    private final int networkType;
    private final int priority;
    private final String extraInfo;

    public EventData(long eventId, String appKey, int versionCode, String channelId, int recordAppKey, long timestamp,
                     int sessionCount, String sessionId, String userId, String category, String action, String label,
                     double value, String params, int networkType, int priority, String extraInfo) {
        this.eventId = eventId;
        this.appKey = appKey;
        this.versionCode = versionCode;
        this.channelId = channelId;
        this.recordAppKey = recordAppKey;
        this.timestamp = timestamp;
        this.sessionCount = sessionCount;
        this.sessionId = sessionId;
        this.userId = userId;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        // The params text is parsed as JSON. Null, empty or unparsable text gives an empty map.
        this.params = ParamMap.fromString(params);
        this.networkType = networkType;
        this.priority = priority;
        this.extraInfo = extraInfo;
    }

    public long getEventId() {
        return eventId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getRecordAppKey() {
        return recordAppKey;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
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

    /**
     * index runs from 1 to at most 5; any other index gives null.
     */
    public String getParamName(int index) {
        return params.getName(index);
    }

    public String getParamValue(int index) {
        return params.getValue(index);
    }

    public int getParamCount() {
        int count = 0;
        // Only names at 1 to 5 are counted, so the result is 0 to 5. An event with 7 pairs reports
        // 5.
        while (params.getName(count + 1) != null) {
            count++;
        }
        return count;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getPriority() {
        return priority;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
