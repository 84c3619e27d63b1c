/*
 * Holds two strings, storing null arguments to set as empty strings; before set is first called,
 * both getters return null.
 */
package com.lenovo.lps.reaper.sdk.config;

final class NamePair {
    private String first;
    private String second;

    public void clear() {
    }

    public void set(String first, String second) {
        this.first = first == null ? "" : first;
        this.second = second == null ? "" : second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
