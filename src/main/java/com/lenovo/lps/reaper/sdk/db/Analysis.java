package com.lenovo.lps.reaper.sdk.db;

/**
 * Entity mapped to table ANALYSIS: one upload, its size, result and traffic.
 */
public class Analysis {

    /**
     * Primary key, chosen by the caller. It must be set before insert, since the DAO binds it
     * without a null check.
     */
    private String id;
    private long startTime;
    private long endTime;
    private int count;
    private int status;
    private int networkType;
    private long bytes;
    /**
     * The only nullable column; null is stored as SQL NULL.
     */
    private String rssi;

    public Analysis() {
    }

    public Analysis(String id) {
        this.id = id;
    }

    /**
     * Parameter order follows the ANALYSIS column order that AnalysisDao.readEntity reads.
     */
    public Analysis(String id, long startTime, long endTime, int count, int status, int networkType, long bytes, String rssi) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
        this.status = status;
        this.networkType = networkType;
        this.bytes = bytes;
        this.rssi = rssi;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

}
